/*
 * Describes a store product whose items sort ascending by consumableAmount.
 */
package com.torvabex.slot.lobby.items;

public class StoreItem implements Comparable<StoreItem> {
    public String id;
    public String price;
    public String description;
    public int consumableAmount;

    @Override
    public int compareTo(StoreItem other) {
        return consumableAmount - other.consumableAmount;
    }
}
