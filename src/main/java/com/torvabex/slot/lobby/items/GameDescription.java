/*
 * Describes one game through public fields, and defines a comparator that orders descriptions by
 * place.
 */
package com.torvabex.slot.lobby.items;

import java.util.Comparator;

public class GameDescription {
    public String name;
    public String project;
    public String module;
    public String launcher;
    public String icon;
    public String iconData;
    public boolean enabled;
    public int place;


    public static class GameDescriptionComparator implements Comparator<GameDescription> {
        @Override
        public int compare(GameDescription first, GameDescription second) {
            // Sorts ascending by place: for places 1 and 3 this gives -2, so place 1 comes first.
            return first.place - second.place;
        }
    }
}
