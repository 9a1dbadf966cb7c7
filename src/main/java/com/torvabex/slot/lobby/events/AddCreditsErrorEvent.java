/*
 * Plain event object holding one public int code, set through its constructor.
 */
package com.torvabex.slot.lobby.events;

public class AddCreditsErrorEvent {

    public int code;

    public AddCreditsErrorEvent(int code) {
        this.code = code;
    }

}
