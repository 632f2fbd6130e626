/*
 * Holds the toastiap purchase module's version string as one constant.
 */
package com.pridalio.android.gamebase.purchase.toastiap.buildinfo;

public class ToastIapVersion {
  public static final String VERSION = "2.67.0";
}
