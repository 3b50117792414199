// Stand-in for Firebase (firebase-iid / firebase-messaging 17.x): only AndroidX-era Firebase is served by the registry.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
