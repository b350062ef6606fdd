// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging, not served here): a plain Service; no messages or tokens are ever pushed to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
