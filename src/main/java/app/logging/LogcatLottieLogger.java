/*
 * Sends Lottie's log messages to Android logcat under one tag. Errors are always written, each
 * distinct warning text only on its first use, and debug output only behind a flag check.
 */
package app.logging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import com.airbnb.lottie.L;
import com.airbnb.lottie.LottieLogger;

public class LogcatLottieLogger implements LottieLogger {
  private static final String TAG = "LOTTIE";
  /**
   * Static, so text warned through any instance is suppressed in every other one; entries are
   * never removed.
   */
  private static final Set<String> warnedMessages = new HashSet<>();

  @Override
  public void debug(String message) {
    debugIfEnabled(message, null);
  }

  @Override
  public void debug(String message, Throwable t) {
    debugIfEnabled(message, t);
  }

  @Override
  public void warning(String message) {
    warning(message, null);
  }

  // each warning message is logged only once
  @Override
  public void warning(String message, Throwable t) {
    // The check uses the message alone, so the same text with a different Throwable is still
    // dropped.
    if (warnedMessages.contains(message)) {
      return;
    }
    Log.w(TAG, message, t);
    warnedMessages.add(message);
  }

  @Override
  public void error(String message, Throwable t) {
    Log.e(TAG, message, t);
  }

  public void debugIfEnabled(String message, Throwable t) {
    // Debug output appears only while L.DBG is true.
    if (L.DBG) {
      Log.d(TAG, message, t);
    }
  }
}
