// Stand-in for the Google sign-in client. signOut finishes by a post to the main looper.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<Void> signOut() {
        new Handler(Looper.getMainLooper()).post(() -> GoogleSignIn.lastSignedInAccount = null);
        return new Task<>(null, null);
    }
}
