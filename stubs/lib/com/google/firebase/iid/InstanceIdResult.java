// Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid, not served here): holds the device token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
