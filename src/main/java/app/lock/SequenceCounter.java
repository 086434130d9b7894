/*
 * Static shared counter; counter starts at 0, initialValue at 1.
 */
package app.lock;

public class SequenceCounter {

  public static int counter;
  public static int initialValue = 1;

}
