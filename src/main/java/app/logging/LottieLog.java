package app.logging;

import m1.s_2;

public class LottieLog {
  /**
   * Every call goes to one static LogcatLottieLogger, so all warnings share its once-only set.
   */
  private static s_2 logger = new LogcatLottieLogger();

  public static void debug(String message) {
    logger.d(message);
  }

  public static void debugWithThrowable(String message, Throwable t) {
    logger.c(message, t);
  }

  public static void warn(String message) {
    logger.b(message);
  }

  public static void warnOnceWithThrowable(String message, Throwable t) {
    logger.a(message, t);
  }
}
