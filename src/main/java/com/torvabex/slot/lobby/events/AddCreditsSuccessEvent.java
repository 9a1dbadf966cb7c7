/*
 * Event object whose optional picture system code stays null when the no-argument constructor is
 * used.
 */
package com.torvabex.slot.lobby.events;

public class AddCreditsSuccessEvent {

    public String pictureSystemCode = null;

    public AddCreditsSuccessEvent() {
    }

    public AddCreditsSuccessEvent(String pictureSystemCode) {
        this.pictureSystemCode = pictureSystemCode;
    }

}
