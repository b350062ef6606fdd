// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin, not served here): the account comes from the result intent's string extras "id", "displayName", "email", "photoUrl"; with none of them the task fails with ApiException(12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PHOTO_URL = "photoUrl";
    // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * Context and options are ignored here; the SDK builds its client from them, so what sign-in
     * requests depends on the options, which changes nothing in this stub.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_ID) || data.hasExtra(EXTRA_DISPLAY_NAME)
                || data.hasExtra(EXTRA_EMAIL) || data.hasExtra(EXTRA_PHOTO_URL))) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL),
                photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
