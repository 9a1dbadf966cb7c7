/*
 * Empty marker event: its type alone carries meaning, with no data.
 */
package com.torvabex.slot.lobby.events;

public class GameclientPollSuccessEvent {

    public GameclientPollSuccessEvent() {
    }
}
