/*
 * Event object carrying one int code, stored as given by the constructor.
 */
package com.torvabex.slot.lobby.events;

public class TakeCreditsSuccessEvent {

    public int code;

    public TakeCreditsSuccessEvent(int code) {
        this.code = code;
    }
}
