/*
 * Declares one integer constant, _all, set to zero; nothing else.
 */
package kr.co.mirovo.realstock;

public class BR {
  public static final int _all = 0x00000000;
}
