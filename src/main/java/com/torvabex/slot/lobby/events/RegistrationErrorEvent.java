/*
 * Plain event object holding one public int code, set through its constructor.
 */
package com.torvabex.slot.lobby.events;

public class RegistrationErrorEvent {

    public int code;

    public RegistrationErrorEvent(int code) {
        this.code = code;
    }

}
