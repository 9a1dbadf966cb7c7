/*
 * Shows coin packs as ViewPager pages. The page count is fixed by the seven pack pictures. Item
 * data comes later through setItems. Each page is a StoreItemView with the item's price and amount
 * over the picture at the same position. A click reports the page position to the
 * OnItemClickListener set by setItemClickListener.
 */
package com.torvabex.slot.lobby.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.lobby.items.StoreItem;
import com.torvabex.slot.lobby.views.StoreItemView;

import java.util.ArrayList;
import java.util.List;

public class StorePagerAdapter extends PagerAdapter {

    private static final String TAG = StorePagerAdapter.class.getName();

    public interface OnItemClickListener {
        public void onItemClick(View view, int itemIndex);
    }

    private Context mContext;

    /**
     * Position n uses picture n, so store item n must correspond to the nth pack.
     */
    private Integer[] mSkusPictures = new Integer[] { R.drawable.coin_pack_small,
                                                     R.drawable.coin_pack_medium,
                                                     R.drawable.coin_pack_big,
                                                     R.drawable.coin_pack_extra,
                                                     R.drawable.coin_pack_mega,
                                                     R.drawable.coin_pack_ultra,
                                                     R.drawable.coin_pack_ultimate };

    private List<StoreItem> mStoreItems;

    private OnItemClickListener mClickListener;

    public StorePagerAdapter(Context context) {
        mContext = context;
        mStoreItems = new ArrayList<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        // The count ignores the item list. Positions past the end of the items get a null title
        // and no view.
        return mSkusPictures.length;
    }

    @Override
    public String getPageTitle(int position) {
        return position >= mStoreItems.size() ? null : mStoreItems.get(position).description;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position >= mStoreItems.size()) {
            return null;
        }

        StoreItem item = mStoreItems.get(position);

        StoreItemView view = new StoreItemView(mContext);
        // The position is stored in the tag and read back in the click handler, which runs after
        // this call has returned.
        view.setTag(position);
        view.setPrice(item.price);
        view.setCount(String.valueOf(item.consumableAmount));
        view.setBackground(mSkusPictures[position]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // mClickListener must be set before a click arrives.
                mClickListener.onItemClick(v, position);
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Keeps the given list itself. Pages already created keep the values they were built with.
     */
    public void setItems(List<StoreItem> items) {
        mStoreItems = items;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }
}
