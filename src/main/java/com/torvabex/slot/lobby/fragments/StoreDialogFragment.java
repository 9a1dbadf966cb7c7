/*
 * Store dialog that lists purchasable items in a carousel-style ViewPager and starts a purchase
 * through PurchaseHelper when an item is clicked. The listing arrives as a
 * StoreListingSuccessEvent that fills both the item list and the adapter, or as a
 * StoreListingErrorEvent that shows an alert. Events are received between onStart (sticky
 * registration) and onStop. A click shows a progress indicator, which is hidden again on a
 * cancelled activity result or a listing error. When restored from saved state the fragment hides
 * itself by TAG.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.adapters.StorePagerAdapter;
import com.torvabex.slot.lobby.events.StoreListingErrorEvent;
import com.torvabex.slot.lobby.events.StoreListingSuccessEvent;
import com.torvabex.slot.lobby.items.StoreItem;
import com.torvabex.slot.lobby.views.CarouselPageTransformer;
import com.torvabex.slot.lobby.views.PagerContainer;
import com.torvabex.slot.utils.PurchaseHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.ksi.android.common.util.LogUtil;

public class StoreDialogFragment extends DialogFragment implements StorePagerAdapter.OnItemClickListener {
    public final static String TAG = StoreDialogFragment.class.getName();
    private StorePagerAdapter mStoreAdapter;
    private PurchaseHelper mPurchaseHelper;
    private LobbyActivity mActivity;
    private ViewPager mPager;
    /**
     * Starts empty and is replaced by each success event; onItemClick indexes it by pager
     * position, so it must hold the same items as the adapter.
     */
    private List<StoreItem> mStoreItems;
    private PagerContainer mPagerContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (LobbyActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPurchaseHelper = PurchaseHelper.getInstance(mActivity);
        // hide the restored fragment
        if (savedInstanceState != null) {
            Fragment f = getFragmentManager().findFragmentByTag(StoreDialogFragment.TAG);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (f != null) {
                ft.hide(f);
                ft.commit();
            }
        }

        mStoreItems = new ArrayList<>();
        mStoreAdapter = new StorePagerAdapter(getActivity());
        mStoreAdapter.setItemClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        if (isVisible()) {
            mActivity.setTitle(R.string.title_store);
            // If the listing is not ready, a sticky error is posted; this fragment is already
            // registered from onStart, so it shows the product-list alert.
            if(!mPurchaseHelper.isIsListingReady()){
                EventBus.getDefault().postSticky(new StoreListingErrorEvent());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        mPager = (ViewPager) view.findViewById(R.id.store_pager);
        mPagerContainer = (PagerContainer) view.findViewById(R.id.store_pager_container);
        mPager.setAdapter(mStoreAdapter);
        mPager.setClipChildren(false);
        // Set up pager
        mPager.setOffscreenPageLimit(mStoreAdapter.getCount());
        mPager.setPageTransformer(true, new CarouselPageTransformer());


        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected (int position){
                setItemDescription(mStoreAdapter.getPageTitle(position));
            }
        });

        // Runs after layout; while the container height is still 0 it re-posts itself every 100
        // ms. The pager height then becomes the smaller of container and image height, for example
        // 600 and 400 gives 400.
        mPagerContainer.post(new Runnable() {
            @Override
            public void run() {
                int dialogHeight = mPagerContainer.getHeight();
                // if the container isn't laid out yet then posting this one more time
                if (dialogHeight == 0) {
                    mPagerContainer.postDelayed(this, 100);
                } else {
                    int imageHeight = getResources().getDrawable(R.drawable.coin_pack_small)
                            .getIntrinsicHeight();
                    ViewGroup.LayoutParams lp = mPager.getLayoutParams();
                    lp.height = Math.min(dialogHeight, imageHeight);
                    mPager.setLayoutParams(lp);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated");

        if (savedInstanceState != null) {
            Fragment f = getFragmentManager().findFragmentByTag(StoreDialogFragment.TAG);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (f != null) {
                ft.hide(f);
                ft.commit();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged " + hidden);
        if (!hidden) {
            mActivity.setTitle(R.string.title_store);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if canceled
        if (resultCode == Activity.RESULT_CANCELED) {
            mActivity.hideProgressIndicator();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        LogUtil.d(TAG, "onItemClick " + position);
        long serial = mActivity.getSerial();
        // The machine serial, as a decimal string, is sent as the purchase payload.
        String payload = String.valueOf(serial);
        mActivity.showProgressIndicator();
        mPurchaseHelper.purchase(mStoreItems.get(position).id, payload);
    }

    public void onEvent(StoreListingErrorEvent event){
        LogUtil.d(TAG, event.getClass().getName());
        mActivity.hideProgressIndicator();
        mActivity.showAlertMessage(R.string.alert_information, R.string.alert_product_list_error_message, R.drawable.alert_information);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(StoreListingSuccessEvent event){
        LogUtil.d(TAG, event.getClass().getName());
        // The pager adapter is set again so the new items are shown, then the pager returns to the
        // first page and shows that page's title as the description.
        mStoreItems = event.items;
        mStoreAdapter.setItems(event.items);
        mPager.setAdapter(mStoreAdapter);
        mPager.setOffscreenPageLimit(mStoreAdapter.getCount());
                mPager.setCurrentItem(0);
        setItemDescription(mStoreAdapter.getPageTitle(0));
    }

    private void setItemDescription (String description){
        TextView tv = (TextView) getView().findViewById(R.id.store_item_description);
        // The description view is optional; without it the text is simply not set.
        if(tv != null) {
            tv.setText(description);
        }
    }
}
