/*
 * Plain event object holding one public int code, set through its constructor.
 */
package com.torvabex.slot.lobby.events;

public class RegistrationInfoErrorEvent {

    public int code;

    public RegistrationInfoErrorEvent(int code) {
        this.code = code;
    }

}
