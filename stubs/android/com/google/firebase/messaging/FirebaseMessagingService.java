// Stand-in for Firebase (firebase-iid / firebase-messaging 17.x): only AndroidX-era Firebase is served by the registry.
// Base class for the app's service: subclasses override the callbacks; a test or push stand-in calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
