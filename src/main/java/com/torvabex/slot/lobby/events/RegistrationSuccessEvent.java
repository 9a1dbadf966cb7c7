/*
 * Event object carrying one int alias value, set by its constructor.
 */
package com.torvabex.slot.lobby.events;

public class RegistrationSuccessEvent {

    public int alias;

    public RegistrationSuccessEvent(int alias) {
        this.alias = alias;
    }
}
