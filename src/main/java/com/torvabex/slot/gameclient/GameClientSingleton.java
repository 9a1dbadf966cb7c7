/*
 * Holds one process-wide GameClientWrapper behind synchronized static methods: create builds and
 * stores a new one, and getInstance returns it, or null before any create.
 */
package com.torvabex.slot.gameclient;

/**
 * Синглтон для GameClientWrapper.
 */
public class GameClientSingleton {

    private static GameClientWrapper sInstance = null;

    public static synchronized GameClientWrapper getInstance() {
        return sInstance;
    }

    public static synchronized GameClientWrapper create(String androidId) {
        sInstance = new GameClientWrapper(androidId);
        return sInstance;
    }

    public static synchronized GameClientWrapper create(String serverIp, int serverPort, int serial) {
        sInstance = new GameClientWrapper(serverIp, serverPort, serial);
        return sInstance;
    }
}
