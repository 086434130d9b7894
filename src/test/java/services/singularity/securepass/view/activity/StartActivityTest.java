package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import services.singularity.securepass.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void withoutStoredUserShowsSignInForm() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_otp_form).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.heading_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }
}
