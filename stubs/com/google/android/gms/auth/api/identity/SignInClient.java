// Stand-in for Google One Tap sign-in (Google's sign-in service can't be had here): the sign-in UI
// is AccountPickerActivity, which hands back an ID token for the account typed into it.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        if (request.idTokenOptions == null || !request.idTokenOptions.supported) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
        Intent picker = new Intent(activity, AccountPickerActivity.class)
                .putExtra(AccountPickerActivity.EXTRA_AUDIENCE, request.idTokenOptions.serverClientId);
        // Here the task is already complete and always offers the picker; the real client asks
        // Google Play services and can fail, as when no account qualifies.
        return Tasks.forResult(new BeginSignInResult(
                PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null || data.getStringExtra(AccountPickerActivity.EXTRA_ID_TOKEN) == null) {
            throw new ApiException(new Status(CommonStatusCodes.CANCELED));
        }
        return new SignInCredential(data.getStringExtra(AccountPickerActivity.EXTRA_ID_TOKEN));
    }
}
