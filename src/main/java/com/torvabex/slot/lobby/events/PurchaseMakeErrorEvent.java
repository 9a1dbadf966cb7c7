/*
 * Marker event class with no fields, where only its type is meaningful.
 */
package com.torvabex.slot.lobby.events;

public class PurchaseMakeErrorEvent {
}
