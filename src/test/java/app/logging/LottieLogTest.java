/*
 * Checks under Robolectric that LottieLog suppresses a repeated warning, by counting the WARN
 * entries recorded for the LOTTIE tag.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LottieLogTest {

    @Test
    public void aWarningIsLoggedOnce() {
        LottieLog.warn("missing image asset");
        LottieLog.warnOnceWithThrowable("missing image asset", new IllegalStateException());
        LottieLog.warn("missing font");

        long warnings = ShadowLog.getLogsForTag("LOTTIE").stream().filter(l -> l.type == Log.WARN).count();
        // Two, not three: the second report of the same message adds no entry, while the different
        // message does.
        assertEquals(2, warnings);
    }
}
