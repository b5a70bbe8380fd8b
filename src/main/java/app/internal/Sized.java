/*
 * Anything that reports an integer size through getSize.
 */
package app.internal;

public interface Sized {
  int getSize();
}
