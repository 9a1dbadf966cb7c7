/*
 * Immutable event carrying one long balance, fixed at construction in a final field.
 */
package com.torvabex.slot.lobby.events;

public class BalanceChangedEvent {

    public final long balance;

    public BalanceChangedEvent(long balance) {
        this.balance = balance;
    }

}
