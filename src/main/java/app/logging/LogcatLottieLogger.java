package app.logging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import m1.c_2;
import m1.s_2;

public class LogcatLottieLogger implements s_2 {
  private static final String TAG = "LOTTIE";
  /**
   * The set is static, so the once-only rule holds across all instances; entries are never
   * removed.
   */
  private static final Set<String> warnedMessages = new HashSet();

  @Override
  public void d(String message) {
    debugIfEnabled(message, null);
  }

  @Override
  public void c(String message, Throwable t) {
    debugIfEnabled(message, t);
  }

  @Override
  public void b(String message) {
    a(message, null);
  }

  // each warning message is logged only once
  @Override
  public void a(String message, Throwable t) {
    if (warnedMessages.contains(message)) {
      return;
    }
    Log.w(TAG, message, t);
    warnedMessages.add(message);
  }

  public void debugIfEnabled(String message, Throwable t) {
    // Debug output appears only while c_2.a is true.
    if (c_2.a) {
      Log.d(TAG, message, t);
    }
  }
}
