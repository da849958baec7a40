// Stand-in for Google sign-in: the sign-in screen is an intent started for a result, whose extras "id"
// and "id_token" make the signed-in account, and "status" the failure code. It lives until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;
    /**
     * Only a static field here, lost when the process ends; Google sign-in keeps the last account
     * in storage.
     */
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("id") && data.hasExtra("id_token")) {
            lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"));
            return new Task<>(lastSignedInAccount, null);
        }
        int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("status", SIGN_IN_CANCELLED);
        return new Task<>(null, new ApiException(status));
    }
}
