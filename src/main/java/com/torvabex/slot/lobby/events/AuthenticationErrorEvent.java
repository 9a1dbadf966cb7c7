/*
 * Empty marker event: only its type carries meaning, since it holds no data.
 */
package com.torvabex.slot.lobby.events;

public class AuthenticationErrorEvent {

    public AuthenticationErrorEvent() {
    }
}
