/*
 * Pairs a game description with a size and a selection flag, and sorts items alphabetically by the
 * game's name.
 */
package com.torvabex.slot.lobby.items;

public class GameDataItem implements Comparable<GameDataItem>{
    public GameDescription gameDescription;
    public long size;
    public boolean isSelected;

    public GameDataItem(GameDescription gameDescription, long size) {
        this.size = size;
        this.isSelected = false;
        this.gameDescription =  gameDescription;
    }

    @Override
    public int compareTo(GameDataItem item) {
        // Sorts by the name string's natural order.
        return this.gameDescription.name.compareTo(item.gameDescription.name);
    }
}
