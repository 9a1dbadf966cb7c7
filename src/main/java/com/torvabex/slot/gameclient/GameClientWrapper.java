/*
 * Java proxy for a native game client, identified by the address in swigCPtr. Each public
 * constructor asks GameClientJNI to build the native object and takes ownership of it. Each method
 * forwards the address and this wrapper to the matching JNI call. delete frees the native object
 * at most once and then zeroes the address, and finalize calls delete as a fallback.
 */
package com.torvabex.slot.gameclient;

public class GameClientWrapper {
    /**
     * Native object address; 0 means none or already released.
     */
    private long swigCPtr;
    /**
     * True only when this wrapper must free the native object itself.
     */
    protected boolean swigCMemOwn;

    protected GameClientWrapper(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    @Override
    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized so a delete call and the finalizer cannot both free the same address. The flag
     * is cleared before the free, and the address is zeroed afterwards, so a second call does
     * nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                GameClientJNI.delete_GameClientWrapper(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public GameClientWrapper() {
        this(GameClientJNI.new_GameClientWrapper__SWIG_0(), true);
    }

    public GameClientWrapper(String androidId) {
        this(GameClientJNI.new_GameClientWrapper__SWIG_1(androidId), true);
    }

    public GameClientWrapper(String server, int port, int serial) {
        this(GameClientJNI.new_GameClientWrapper__SWIG_2(server, port, serial), true);
    }

    public boolean connect() {
        return GameClientJNI.GameClientWrapper_connect(this.swigCPtr, this);
    }

    public boolean update() {
        return GameClientJNI.GameClientWrapper_update(this.swigCPtr, this);
    }

    public boolean isConnected() {
        return GameClientJNI.GameClientWrapper_isConnected(this.swigCPtr, this);
    }

    public int getClientId() {
        return GameClientJNI.GameClientWrapper_getClientId(this.swigCPtr, this);
    }

    public short getServerPort() {
        return GameClientJNI.GameClientWrapper_getServerPort(this.swigCPtr, this);
    }

    public String getServerIp() {
        return GameClientJNI.GameClientWrapper_getServerIp(this.swigCPtr, this);
    }

    public int getVersion() {
        return GameClientJNI.GameClientWrapper_getVersion(this.swigCPtr, this);
    }

    public long getBalance() {
        return GameClientJNI.GameClientWrapper_getBalance(this.swigCPtr, this);
    }

    public ServerType getServerType() {
        // The native int is used as an index into the enum: 0 → LOCAL, 1 → GLOBAL, 2 → INVALID.
        // Any other value throws ArrayIndexOutOfBoundsException.
        return ServerType.values()[GameClientJNI.GameClientWrapper_getServerType(this.swigCPtr, this)];
    }

    public boolean closeAccount() {
        return GameClientJNI.GameClientWrapper_closeAccount(this.swigCPtr, this);
    }

    public boolean transferCredits(String code, int sum) {
        return GameClientJNI.GameClientWrapper_transferCredits(this.swigCPtr, this, code, sum);
    }
}
