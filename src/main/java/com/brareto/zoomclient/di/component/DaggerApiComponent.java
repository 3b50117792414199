/*
 * Implements ApiComponent: a Builder must receive a ContextModule before build(), and each inject
 * call creates a fresh Repository from a new Retrofit Api and a new GlobalPreference over that
 * module's Context, then assigns it to the target's repository field. Nothing is cached, so every
 * injected activity or fragment gets its own Repository, Api and OkHttpClient.
 */
package com.brareto.zoomclient.di.component;

import com.brareto.zoomclient.base.BaseActivity;
import com.brareto.zoomclient.base.BaseDialogFragment;
import com.brareto.zoomclient.base.BasicFragment;
import com.brareto.zoomclient.data.Repository;
import com.brareto.zoomclient.di.module.ApiModule;
import com.brareto.zoomclient.di.module.AppModule;
import com.brareto.zoomclient.di.module.ContextModule;
import com.brareto.zoomclient.utils.GlobalPreference;
import com.brareto.zoomclient.utils.GlobalPreference_Factory;

import dagger.internal.Preconditions;

public final class DaggerApiComponent implements ApiComponent {
  private ContextModule contextModule;

  private DaggerApiComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A null from provideContext fails here with a NullPointerException carrying this message,
   * before any GlobalPreference is made.
   */
  private GlobalPreference getGlobalPreference() {
    return GlobalPreference_Factory.newGlobalPreference(
        Preconditions.checkNotNull(
            contextModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * Called once per inject, so two screens never share a Repository.
   */
  private Repository getRepository() {
    return new Repository(
        Preconditions.checkNotNull(
            ApiModule.provideApi(), "Cannot return null from a non-@Nullable @Provides method"),
        getGlobalPreference());
  }

  private void initialize(final Builder builder) {
    this.contextModule = builder.contextModule;
  }

  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(BaseDialogFragment fragment) {
    injectBaseDialogFragment(fragment);
  }

  @Override
  public void inject(BasicFragment fragment) {
    injectBasicFragment(fragment);
  }

  /**
   * The repository field must stay public because BaseActivity lives in another package; inject
   * ignores the returned instance.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    instance.repository = getRepository();
    return instance;
  }

  private BaseDialogFragment injectBaseDialogFragment(BaseDialogFragment instance) {
    instance.repository = getRepository();
    return instance;
  }

  private BasicFragment injectBasicFragment(BasicFragment instance) {
    instance.repository = getRepository();
    return instance;
  }

  public static final class Builder {
    private ContextModule contextModule;

    private Builder() {}

    /**
     * Refusing a missing contextModule lets getGlobalPreference use it without a null check;
     * builder().apiModule(m).build() throws IllegalStateException naming ContextModule.
     */
    public ApiComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApiComponent(this);
    }

    // ApiModule has only static @Provides methods and AppModule's binding is not requested:
    // as in generated code, these two setters only check their argument.
    public Builder apiModule(ApiModule apiModule) {
      Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * A null argument throws NullPointerException at once; a second call replaces the first
     * module.
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }
}
