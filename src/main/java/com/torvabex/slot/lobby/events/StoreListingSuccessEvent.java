/*
 * Event object keeping the caller's StoreItem list by reference rather than a copy, so later
 * changes to that list show here.
 */
package com.torvabex.slot.lobby.events;

import com.torvabex.slot.lobby.items.StoreItem;

import java.util.List;

public class StoreListingSuccessEvent {

    public List<StoreItem> items;

    public StoreListingSuccessEvent(List<StoreItem> items) {
        this.items = items;
    }
}
