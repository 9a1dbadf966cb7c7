/*
 * Feeds DrawerItem rows to a StickyListHeaders list. Each row becomes a DrawerItemView showing the
 * item's text and icon. Rows are grouped under headers by header text: getHeaderId turns the
 * header string into an id, and neighbouring rows with the same id share one sticky header. Rows
 * without a header text get id 0 and an empty FrameLayout as their header. Per-row enabling comes
 * from the item itself.
 */
package com.torvabex.slot.lobby.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.torvabex.slot.lobby.items.DrawerItem;
import com.torvabex.slot.lobby.views.DrawerHeaderView;
import com.torvabex.slot.lobby.views.DrawerItemView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Адаптер для элементов drawer меню.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> implements StickyListHeadersAdapter {

    private Context mContext;

    public DrawerAdapter(Context context, int resource, List<DrawerItem> objects) {
        this(context, resource, 0, objects);
    }

    public DrawerAdapter(Context context, int resource, int textViewResourceId, List<DrawerItem> objects) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating every row
        // as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        DrawerItem item = getItem(position);
        return item.isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        // The cast relies on getView being the only source of recycled row views, and it only ever
        // creates DrawerItemView.
        DrawerItemView view = (DrawerItemView) convertView;

        if (view == null) {
            view = new DrawerItemView(mContext);
        }

        // The view id is the icon resource id, so two items with the same icon share an id.
        view.setId(item.getIconId());
        view.setText(item.getText());
        view.setImageResource(item.getIconId());

        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        View view;

        // A header-less item still needs a header view, so an empty wrap-content frame is
        // returned.
        if (item.getHeader() == null) {
            view = new FrameLayout(mContext);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // A recycled header may be the FrameLayout of an item with no header.
            DrawerHeaderView textView = convertView instanceof DrawerHeaderView ? (DrawerHeaderView) convertView : null;

            if (textView == null) {
                textView = new DrawerHeaderView(mContext);
            }

            textView.setText(item.getHeader());
            view = textView;
        }

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        String header = getItem(position).getHeader();
        // Equal header texts give equal ids: two items under "Games" both get "Games".hashCode()
        // and share one header, while items with no header all get 0.
        return header == null ? 0 : header.hashCode();
    }
}
