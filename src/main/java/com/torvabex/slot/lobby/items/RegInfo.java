/*
 * Pairs an alias with a username, can travel in a Parcel and sorts alphabetically by alias.
 */
package com.torvabex.slot.lobby.items;

import android.os.Parcel;
import android.os.Parcelable;

public class RegInfo implements Parcelable, Comparable<RegInfo> {
    public String alias;
    public String username;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes alias and then username; the private Parcel constructor reads them back in this
        // same order, so the two must change together.
        dest.writeString(alias);
        dest.writeString(username);
    }

    @Override
    public String toString() {
        // Shows the alias and the username separated by three tabs.
        return String.format("%s\t\t\t%s", alias, username);
    }

    private RegInfo(Parcel in){
        alias = in.readString();
        username = in.readString();
    }

    /**
     * Lets the Android framework rebuild RegInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RegInfo> CREATOR = new Parcelable.Creator<RegInfo>() {
        public RegInfo createFromParcel(Parcel in) {
            return new RegInfo(in);
        }

        public RegInfo[] newArray(int size) {
            return new RegInfo[size];
        }
    };

    @Override
    public int compareTo(RegInfo otherItem) {
        return this.alias.compareTo(otherItem.alias);
    }
}
