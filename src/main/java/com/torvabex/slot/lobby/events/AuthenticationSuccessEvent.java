/*
 * Event object bundling a server string, port, serial and gift value, all stored unchanged by the
 * constructor.
 */
package com.torvabex.slot.lobby.events;

public class AuthenticationSuccessEvent {

    public String server;
    public int port;
    public int serial;
    public int gift;


    public AuthenticationSuccessEvent(String server, int port, int serial, int gift) {

        this.server = server;
        this.port = port;
        this.serial = serial;
        this.gift = gift;

    }
}
