package com.privera.android.horque;

/**
 * Calls into the native engine (libhorque).
 */
public class NativeBindings {
    /** The deep link the game was opened with; native code reads it from here. */
    public static StringBuilder deepLinkBuffer = new StringBuilder();

    /** Sends an event to native code. */
    public static native void SendNativeMessage(String what, Object... args);

    /** Answers the native request now running. */
    public static native void PostNativeResult(Object result);

    /**
     * A native method, so libhorque must be loaded before any call, or the call throws
     * UnsatisfiedLinkError.
     */
    public static native boolean IsDevServer();
}
