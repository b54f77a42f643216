/*
 * Declares string constants naming one platform permission and one app-specific push-message
 * permission.
 */
package com.jalmetro;

public final class Manifest {
  public static final class permission {
    public static final String WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
    public static final String JPUSH_MESSAGE = "com.jalmetro.permission.JPUSH_MESSAGE";
  }
}
