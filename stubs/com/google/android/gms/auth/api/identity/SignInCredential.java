// Stand-in for Google One Tap sign-in (Google's sign-in service can't be had here).
package com.google.android.gms.auth.api.identity;

/**
 * Carries only the ID token; the Play services class also gives the id, display name and password.
 */
public class SignInCredential {
    private final String googleIdToken;

    SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
