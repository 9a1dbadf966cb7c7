package com.torvabex.slot.gameclient;

/**
 * The constant order must match the integer codes the native client returns.
 */
public enum ServerType {
    LOCAL, // локальный сервер
    GLOBAL, // глобальный сервер
    INVALID
}
