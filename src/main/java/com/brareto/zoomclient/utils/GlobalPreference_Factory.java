/*
 * Supplies GlobalPreference objects to Dagger from a Provider of Context, or straight from a
 * Context through the static helper.
 */
package com.brareto.zoomclient.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GlobalPreference_Factory implements Factory<GlobalPreference> {
  private final Provider<Context> contextProvider;

  public GlobalPreference_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GlobalPreference get() {
    return provideInstance(contextProvider);
  }

  public static GlobalPreference provideInstance(Provider<Context> contextProvider) {
    // Each call fetches a Context from the provider and builds a new GlobalPreference, so this
    // factory keeps no instance of its own.
    return new GlobalPreference(contextProvider.get());
  }

  public static GlobalPreference_Factory create(Provider<Context> contextProvider) {
    return new GlobalPreference_Factory(contextProvider);
  }

  public static GlobalPreference newGlobalPreference(Context context) {
    return new GlobalPreference(context);
  }
}
