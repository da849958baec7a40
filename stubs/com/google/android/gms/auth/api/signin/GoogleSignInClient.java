// Stand-in for the Google sign-in client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public void signOut() {
        GoogleSignIn.lastSignedInAccount = null;
    }
}
