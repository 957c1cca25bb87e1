/*
 * Holds fixed build settings and the two mutable key byte arrays that JNISecurity.signRequest
 * chooses between with its useFirstKey flag.
 */
package com.torbedor.security;

public final class BuildInfo {
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "DOUYINVIDEO";
  public static final boolean DEBUG = false;
  // placeholder key material
  public static byte[] KEY_FIRST = {};
  // placeholder key material
  public static byte[] KEY_SECOND = {};
  public static final String PACKAGE_NAME = "com.torbedor.security";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 1;
}
