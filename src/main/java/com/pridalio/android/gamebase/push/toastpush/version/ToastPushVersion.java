/*
 * Holds the toastpush module's version string as one constant.
 */
package com.pridalio.android.gamebase.push.toastpush.version;

public class ToastPushVersion {
  public static final String VERSION = "2.67.0";
}
