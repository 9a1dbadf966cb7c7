/*
 * Holds one navigation drawer entry: its text, an optional header, an icon resource id and whether
 * the entry is enabled, through public fields and getters.
 */
package com.torvabex.slot.lobby.items;

public class DrawerItem {
    public String mText;
    public int mIconId;
    public String mHeader;
    public boolean mIsEnabled;

    /**
     * Builds an entry without a header, which leaves mHeader null.
     */
    public DrawerItem(String text, int iconId, boolean isEnabled) {
        this(text, null, iconId, isEnabled);
    }

    public DrawerItem(String text, String header, int iconId, boolean isEnabled) {
        mText = text;
        mIconId = iconId;
        mHeader = header;
        mIsEnabled = isEnabled;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getText() {
        return mText;
    }

    /**
     * Only the text can change after construction through a method.
     */
    public void setText(String text) {
        mText = text;
    }

    public String getHeader() {
        return mHeader;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
