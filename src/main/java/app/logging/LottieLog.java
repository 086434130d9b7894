/*
 * Static methods forward to a single LogcatLottieLogger, so debug output is gated and each warning
 * text is written at most once.
 */
package app.logging;

import com.airbnb.lottie.LottieLogger;

public class LottieLog {
  private static LottieLogger logger = new LogcatLottieLogger();

  public static void debug(String message) {
    logger.debug(message);
  }

  public static void debugWithThrowable(String message, Throwable t) {
    logger.debug(message, t);
  }

  public static void warn(String message) {
    logger.warning(message);
  }

  public static void warnOnceWithThrowable(String message, Throwable t) {
    logger.warning(message, t);
  }
}
