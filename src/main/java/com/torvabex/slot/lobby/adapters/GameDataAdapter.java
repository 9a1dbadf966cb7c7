/*
 * Lists downloaded game modules. Each row, a GameDataItemView, shows the module's icon, name and
 * size. An action button is shown only on the row whose item is selected.
 */
package com.torvabex.slot.lobby.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torvabex.slot.lobby.items.GameDataItem;
import com.torvabex.slot.lobby.views.GameDataItemView;

import java.util.List;

/**
 * Адаптер для элементов списка загруженых игровых модулей.
 */
public class GameDataAdapter extends ArrayAdapter<GameDataItem> {
    private Context mContext;
    private int mResource;

    public GameDataAdapter(Context context, int resource, List<GameDataItem> objects) {
        this(context, resource, 0, objects);
    }

    public GameDataAdapter(Context context, int resource, int textViewResourceId, List<GameDataItem> objects) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameDataItem item = getItem(position);
        GameDataItemView view = (GameDataItemView) convertView;

        if (view == null) {
            view = new GameDataItemView(mContext);
        } else {
            // Recycled rows start with the button hidden, so a previous row's button does not
            // carry over.
            view.hideButton();
        }

        // iconData is a drawable resource name. A null name, or one that matches no drawable
        // (getIdentifier returns 0), falls back to ic_unknown_data.
        String icon = item.gameDescription.iconData;
        if (icon == null) {
            icon = "ic_unknown_data";
        }
        int iconId = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());
        if (iconId == 0) {
            iconId = mContext.getResources().getIdentifier("ic_unknown_data", "drawable", mContext.getPackageName());
        }
        view.setIcon(iconId);

        view.setName(item.gameDescription.name);
        view.setSize(item.size);

        if (item.isSelected) {
            view.showButton();
        } else {
            view.hideButton();
        }

        return view;
    }
}
