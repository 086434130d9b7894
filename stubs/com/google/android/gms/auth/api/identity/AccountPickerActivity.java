// Stand-in for Google One Tap sign-in (Google's sign-in service can't be had here): the account
// chooser. The user types the Google account's address; the result is an ID token in JWT form
// (unsigned) whose "email" and "aud" claims the backend stand-in reads.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AccountPickerActivity extends Activity {
    static final String EXTRA_AUDIENCE = "audience";
    static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText account = new EditText(this);
        account.setId(android.R.id.input);
        account.setHint("Google account");
        Button choose = new Button(this);
        choose.setId(android.R.id.button1);
        choose.setText("Continue");
        choose.setOnClickListener(v -> {
            String email = account.getText().toString().trim();
            if (email.isEmpty()) {
                account.setError("Choose an account");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken(email)));
            finish();
        });
        layout.addView(account);
        layout.addView(choose);
        setContentView(layout);
    }

    private String idToken(String email) {
        try {
            JSONObject claims = new JSONObject().put("email", email)
                    .put("aud", getIntent().getStringExtra(EXTRA_AUDIENCE));
            // Unlike Google's signed ID tokens, which also carry claims such as iss, sub and exp,
            // this one has alg none, an empty signature and only the email and aud claims.
            return encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String part) {
        return Base64.encodeToString(part.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
