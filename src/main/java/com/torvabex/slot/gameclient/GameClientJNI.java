/*
 * Declares the static JNI entry points behind GameClientWrapper and loads the native libraries
 * that implement them. The three new_ methods build a native client and return its address as a
 * long. delete_GameClientWrapper frees that address. Every other method takes the address together
 * with the owning Java wrapper and forwards one call to the native object.
 */
package com.torvabex.slot.gameclient;

public class GameClientJNI {
  /**
   * The overloads map to the no-argument, android-id and server/port/serial constructors of
   * GameClientWrapper.
   */
  public final static native long new_GameClientWrapper__SWIG_0();
  public final static native long new_GameClientWrapper__SWIG_1(String jarg1);
  public final static native long new_GameClientWrapper__SWIG_2(String jarg1, int jarg2, int jarg3);
  /**
   * Must be called at most once per address returned by a new_ method.
   */
  public final static native void delete_GameClientWrapper(long jarg1);
  /**
   * The wrapper argument keeps the Java object reachable until the native call returns.
   */
  public final static native boolean GameClientWrapper_connect(long jarg1, GameClientWrapper jarg1_);
  public final static native boolean GameClientWrapper_update(long jarg1, GameClientWrapper jarg1_);
  public final static native boolean GameClientWrapper_isConnected(long jarg1, GameClientWrapper jarg1_);
  public final static native int GameClientWrapper_getClientId(long jarg1, GameClientWrapper jarg1_);
  public final static native short GameClientWrapper_getServerPort(long jarg1, GameClientWrapper jarg1_);
  public final static native String GameClientWrapper_getServerIp(long jarg1, GameClientWrapper jarg1_);
  public final static native int GameClientWrapper_getVersion(long jarg1, GameClientWrapper jarg1_);
  public final static native long GameClientWrapper_getBalance(long jarg1, GameClientWrapper jarg1_);
  public final static native int GameClientWrapper_getServerType(long jarg1, GameClientWrapper jarg1_);
  public final static native boolean GameClientWrapper_closeAccount(long jarg1, GameClientWrapper jarg1_);
  public final static native boolean GameClientWrapper_transferCredits(long jarg1, GameClientWrapper jarg1_, String jarg2, int jarg3);

  static {
    // The C++ runtime library is loaded first so its symbols are present when GameClientModule is
    // loaded.
    System.loadLibrary("gnustl_shared");
    System.loadLibrary("GameClientModule");
  }
}
