/*
 * Lists installed game data packages that match a known game description, and lets the user select
 * one and delete it. loadDataList joins ZipDataManager's installed data with the host
 * LobbyActivity's mGamesDescriptions by module, and the list is rebuilt each time the fragment is
 * shown again. Selecting a row stores it in mItem and hooks that row's delete action to
 * onDeleteClick, which asks ZipDataManager to uninstall the data. The row is removed only when an
 * UninstallDataSuccessEvent arrives over the EventBus, and the fragment is registered on the bus
 * only between onStart and onStop.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.datamanager.BaseDataManager;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.adapters.GameDataAdapter;
import com.torvabex.slot.lobby.events.UninstallDataErrorEvent;
import com.torvabex.slot.lobby.events.UninstallDataSuccessEvent;
import com.torvabex.slot.lobby.items.GameDataItem;
import com.torvabex.slot.lobby.items.GameDescription;
import com.torvabex.slot.lobby.views.GameDataItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ksi.android.common.util.LogUtil;

public class DataManagerFragment extends ListFragment implements GameDataItemView.OnDeleteListener {

    public static final String TAG = DataManagerFragment.class.getName();

    private LobbyActivity mActivity;
    private GameDataItem mItem;
    private GameDataAdapter mAdapter;

    public DataManagerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach");
        // The host must be a LobbyActivity, because loadDataList reads its mGamesDescriptions;
        // this runs before onCreateView needs it.
        mActivity = (LobbyActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the adapter from a fresh data list; the ListFragment default layout supplies the
        // list and empty-text views that onStart configures.
        mAdapter = new GameDataAdapter(inflater.getContext(), R.layout.data_list_item, loadDataList());
        setListAdapter(mAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated");
        mActivity = (LobbyActivity) getActivity();
        // After recreation, restores visibility: if the fragment was saved as visible, the title
        // is set; otherwise the fragment found by TAG is hidden again through a transaction.
        if (savedInstanceState != null) {
            boolean visible = savedInstanceState.getBoolean("state_visible", false);
            if (visible) {
                mActivity.setTitle(R.string.title_games);
            } else {
                Fragment f = getFragmentManager().findFragmentByTag(TAG);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (f != null) {
                    ft.hide(f);
                    ft.commit();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
        // The ListView and its empty text view exist only after onCreateView, so they are
        // configured here.
        setEmptyText(getString(R.string.data_manager_empty_list_text));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setVerticalScrollBarEnabled(false);
        // Paired with unregister in onStop; the onEvent methods below are delivered only while the
        // fragment is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // The title is set only when the fragment is visible, so a hidden instance leaves the
        // activity title untouched.
        if (isVisible()) {
            mActivity.setTitle(R.string.title_data);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again reloads the list, so data installed or removed while it was
        // hidden appears.
        if (!hidden) {
            mAdapter.clear();
            mAdapter.addAll(loadDataList());
            mActivity.setTitle(R.string.title_data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSaveInstanceState");
        // Read back in onActivityCreated to decide whether the recreated fragment should be
        // hidden.
        outState.putBoolean("state_visible", isVisible());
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        GameDataItem dataItem = mAdapter.getItem(position);
        GameDataItemView itemView = (GameDataItemView) v;
        // Toggles the clicked row; clicking the selected row again deselects it, but mItem still
        // points to that row.
        dataItem.isSelected = !dataItem.isSelected;
        if (dataItem.isSelected) {
            mItem = dataItem;
            itemView.setOnDeleteListener(this);
        }
        // Keeps at most one row selected by clearing every other item's flag, compared by
        // identity.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            GameDataItem item = mAdapter.getItem(i);
            if (item != dataItem) {
                item.isSelected = false;
            }
        }
        // Redraws so the rows reflect the new isSelected flags.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteClick() {
        // Only starts the uninstall; the list changes later, when the success event below arrives.
        ZipDataManager.getInstance().uninstallData(mItem.gameDescription.module);
    }

    /**
     * On failure the row stays in the list and only the event name is logged.
     */
    public void onEvent(UninstallDataErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
    }

    public void onEvent(UninstallDataSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        // Removes whichever item mItem points to at the moment the event arrives.
        mAdapter.remove(mItem);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inner join by module: for example, installed modules a and b with descriptions for b and c
     * give one item, for b, with b's size. Null entries are skipped, and a module that matches two
     * descriptions gives two items. The result is sorted by GameDataItem's own ordering.
     */
    private List<GameDataItem> loadDataList() {
        ArrayList<GameDataItem> dataList = new ArrayList<>();
        List<BaseDataManager.DataInfo> installedPackages = ZipDataManager.getInstance().getInstalledData();
        for (BaseDataManager.DataInfo di : installedPackages) {
            if (di != null) {
                for (GameDescription gd : mActivity.mGamesDescriptions) {
                    if (gd.module.equals(di.module)) {
                        dataList.add(new GameDataItem(gd, di.size));
                    }
                }
            }
        }
        Collections.sort(dataList);
        return dataList;
    }

}
