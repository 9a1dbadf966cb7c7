/*
 * Shows the lobby's game buttons in a paged ViewPager and turns a button click into one of three
 * actions: cancel the running download, download or update the game's module, or launch the game.
 * Downloads run in a DownloadDataTask, and their progress and outcome come back as EventBus
 * events. The onEvent methods apply each event to the LobbyButton whose id is held in mButtonId.
 * The fragment registers for sticky events in onStart and unregisters in onStop, so the latest
 * sticky event of each handled type is replayed on the next start. The current page and focused
 * button survive recreation through the saved-instance Bundle.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fimacomarketing.ngmcasino.R;
import com.google.common.base.Preconditions;
import com.torvabex.slot.BuildConfig;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.exceptions.ModuleNotFoundException;
import com.torvabex.slot.game.GameActivity;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.adapters.SelectorPagerAdapter;
import com.torvabex.slot.lobby.events.DownloadDataCancelEvent;
import com.torvabex.slot.lobby.events.DownloadDataErrorEvent;
import com.torvabex.slot.lobby.events.DownloadDataProgressEvent;
import com.torvabex.slot.lobby.events.DownloadDataSuccessEvent;
import com.torvabex.slot.lobby.events.InstallDataErrorEvent;
import com.torvabex.slot.lobby.events.InstallDataSuccessEvent;
import com.torvabex.slot.lobby.events.SelectorLoadSuccessEvent;
import com.torvabex.slot.lobby.items.GameDescription;
import com.torvabex.slot.lobby.tasks.DownloadDataTask;
import com.torvabex.slot.lobby.views.LobbyButton;
import com.torvabex.slot.utils.NetUtil;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import org.aladdin.NGM.MainActivity;

import ru.ksi.android.common.buildconfig.FlavorType;
import ru.ksi.android.common.util.LogUtil;

public class SelectorFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = SelectorFragment.class.getName();
    private static final String STATE_PAGE = "state_page";
    private static final String STATE_BUTTON = "state_button";

    private boolean mIsVisible = false;
    private ViewPager mViewPager;
    private SelectorPagerAdapter mPagerAdapter;
    private DownloadDataTask mDownloadDataTask;
    private LobbyActivity mActivity;
    private int mPage = 0;
    /**
     * Id of the button last clicked or last focused before hiding. Every download event looks its
     * LobbyButton up by this id, so it must name the button whose download is running.
     */
    private int mButtonId = 0;
    /**
     * State of the clicked button captured just before a download starts. Cancel and error events
     * restore it; it stays null until the first download begins.
     */
    private LobbyButton.State mButtonState = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach");
        // The host must be a LobbyActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (LobbyActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        LogUtil.d(TAG, "onCreate mActivity " + mActivity);
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(STATE_PAGE, 0);
            mButtonId = savedInstanceState.getInt(STATE_BUTTON, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView " + mPagerAdapter);
        View view = inflater.inflate(R.layout.fragment_selector, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.selector_pager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated");
        mActivity = (LobbyActivity) getActivity();
        // A new adapter is built each time the activity is created, and this fragment becomes its
        // click listener, so onClick receives the button clicks.
        mPagerAdapter = new SelectorPagerAdapter(mActivity);
        mPagerAdapter.setOnItemClickListener(this);

        mViewPager.setAdapter(mPagerAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.selector_pager_indicator);
        indicator.setViewPager(mViewPager);
        // A single page gets no indicator, for example getCount() of 1 sets it to GONE.
        if (mPagerAdapter.getCount() < 2) {
            indicator.setVisibility(View.GONE);
        }

        // restore instance state
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(STATE_PAGE, 0);
            mButtonId = savedInstanceState.getInt(STATE_BUTTON, 0);
            // Written by onSaveInstanceState; the games title is set again only if the fragment
            // was visible when its state was saved.
            boolean visible = savedInstanceState.getBoolean("state_visible", false);

            if (visible) {
                mActivity.setTitle(R.string.title_games);
            }
        }
        LogUtil.d(TAG, "page " + mPage);
        mViewPager.setCurrentItem(mPage);
        LogUtil.d(TAG, "button " + mButtonId);
        // With no saved state both values stay 0, so the first page is shown and button id 0 is
        // passed.
        mPagerAdapter.focusButton(mButtonId);
        // Posted sticky so that subscribers registering after this point still receive it.
        EventBus.getDefault().postSticky(new SelectorLoadSuccessEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
        mIsVisible = true;
        // registerSticky delivers at once the latest sticky event of each type handled here, for
        // example a progress event posted while the fragment was stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        if (isVisible()) {
            LogUtil.d(TAG, "onResume visible");
            mActivity.setTitle(R.string.title_games);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
        mIsVisible = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged");

        if (hidden) {
            // The focused view is cast to LobbyButton, so focus must sit on a LobbyButton or be
            // absent; its id is kept for onSaveInstanceState and the next focusButton call.
            LobbyButton button = (LobbyButton) getView().findFocus();
            if (button != null) {
                mButtonId = button.getId();
            }
        } else {
            mActivity.setTitle(R.string.title_games);
            mPagerAdapter.updateButtons();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSaveInstanceState");
        // The page is read from the pager itself, so swipes made since the restore are kept.
        outState.putInt(STATE_PAGE, mViewPager.getCurrentItem());
        outState.putInt(STATE_BUTTON, mButtonId);
        outState.putBoolean("state_visible", isVisible());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, "onLobbyButtonClick ");
        // Disabled buttons are ignored; downloadData disables buttons while a download runs.
        if (view.isEnabled()) {
            // Recorded before branching so that later download events and resets target this
            // button.
            mButtonId = view.getId();
            GameDescription gameDescription = (GameDescription) view.getTag();
            try {
                // Branch order matters: a running task is cancelled first; otherwise a missing
                // module is downloaded, an installed module with an update is downloaded again,
                // and only an installed, current module launches the game.
                if (mDownloadDataTask != null && mDownloadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // if download is in process then cancel it
                    mDownloadDataTask.cancel(true);
                } else if (!ZipDataManager.getInstance().isInstalled(gameDescription.module)) {
                    // download if required module isn't installed
                    mButtonState = ((LobbyButton) view).getState();
                    downloadData(gameDescription);
                } else if (ZipDataManager.getInstance().isUpdateAvailable(gameDescription.module)) {
                    // update if new module version is available and install is done
                    mButtonState = ((LobbyButton) view).getState();
                    downloadData(gameDescription);
                } else {
                    launchGame(gameDescription);
                }
            } catch (ModuleNotFoundException e) {
                // ModuleNotFoundException from ZipDataManager is rethrown unchecked and ends the
                // click handler with a crash.
                throw new RuntimeException(e);
            }

        }
    }

    public void onEvent(DownloadDataCancelEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        resetButton(mButtonId, mButtonState);
        mPagerAdapter.enableButtons();
    }

    public void onEvent(DownloadDataErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        resetButton(mButtonId, mButtonState);
        mPagerAdapter.enableButtons();
        mActivity.showAlertMessage(mActivity.getString(R.string.alert_alert),
                mActivity.getString(R.string.alert_download_error_message),
                R.drawable.alert_alert);
        // Removing the sticky event stops registerSticky from replaying it, and showing the alert
        // again, on the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Only secondaryProgress is shown on the bar. The progress field is not displayed.
     */
    public void onEvent(DownloadDataProgressEvent event) {
        LobbyButton button = (LobbyButton) getView().findViewById(mButtonId);
        button.showProgressBar();
        button.setProgress(event.secondaryProgress);
        button.setState(LobbyButton.State.INPROGRESS);
    }

    public void onEvent(DownloadDataSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        LobbyButton button = (LobbyButton) getView().findViewById(mButtonId);
        // Download finished but install still pending, so the bar switches to an indeterminate
        // spinner until an install event arrives.
        button.setIndeterminateProgress(true);
    }

    public void onEvent(InstallDataErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        resetButton(mButtonId, mButtonState);
        mPagerAdapter.enableButtons();
        mActivity.showAlertMessage(R.string.alert_alert, R.string.alert_install_error_message, R.drawable.alert_alert);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(InstallDataSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        // A successful install sets READY whatever state was saved at click time.
        resetButton(mButtonId, LobbyButton.State.READY);
        mPagerAdapter.enableButtons();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Clears both the determinate progress and the indeterminate mode and hides the bar, so the
     * button looks as it did before the download.
     */
    private void resetButton(int id, LobbyButton.State state) {
        LobbyButton button = (LobbyButton) getView().findViewById(id);
        button.setState(state);
        button.setProgress(0);
        button.hideProgressBar();
        button.setIndeterminateProgress(false);
    }

    private void launchGame(GameDescription gameDescription) {
        String name = gameDescription.launcher;
        String project = gameDescription.project;

        // check if required launcher specified
        Preconditions.checkArgument(name != null && !name.isEmpty());
        Intent intent = null;
        LobbyActivity lobbyActivity = (LobbyActivity) getActivity();
        // Project "lmg" starts GameActivity and "ald" starts MainActivity. Any other project starts nothing.
        if ("lmg".equals(project)) {
            intent = new Intent(getActivity(), GameActivity.class);
        } else if ("ald".equals(project)) {
            intent = new Intent(getActivity(), MainActivity.class);
        }
        if (intent == null) {
            // An unrecognised project returns here without any alert.
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        lobbyActivity.getSerial();
        lobbyActivity.getServerPort();
        lobbyActivity.getServerIp();
        // Counts as connected only when the client singleton exists and reports a connection;
        // otherwise an alert is shown instead of the launch.
        boolean isConnected = GameClientSingleton.getInstance() != null
                && GameClientSingleton.getInstance().isConnected();

        // launch a game if machine is connected to the server
        if (isConnected) {
            // The game activity receives the machine serial, server address and port, plus the
            // launcher name as GAME_NAME_MESSAGE.
            intent.putExtra("SERIAL_ID", lobbyActivity.getSerial());
            intent.putExtra("SERVER_IP", lobbyActivity.getServerIp());
            intent.putExtra("SERVER_PORT", lobbyActivity.getServerPort());
            intent.putExtra("GAME_NAME_MESSAGE", name);
            startActivity(intent);
        } else {
            mActivity.showAlertMessage(R.string.alert_alert,
                    R.string.alert_game_launch_error_message,
                    R.drawable.alert_alert);
        }
    }

    private void downloadData(GameDescription gameDescription) {
        Preconditions.checkArgument(gameDescription != null);
        boolean isWifiRequired = false;
        // The Wi-Fi-only preference is read only for the CONSUMER and CONSUMER_BUSINESS flavors;
        // for every other flavor isWifiRequired stays false.
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER ||
                BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            isWifiRequired = sharedPref.getBoolean(mActivity.getString(R.string.pref_wifi_only), false);
        }

        // check if network is available, otherwise show alert message
        NetUtil.Status status = NetUtil.checkNetworkAvailability(mActivity, !isWifiRequired);
        if (status == NetUtil.Status.NETWORK_UNAVAILABLE) {
            mActivity.showAlertMessage(R.string.alert_alert,
                    R.string.alert_download_error_message,
                    R.drawable.alert_alert);
        } else if (status == NetUtil.Status.REQUIRED_NETWORK_UNAVAILABLE) {
            mActivity.showAlertMessage(R.string.alert_information,
                    R.string.alert_download_wifi_error_message,
                    R.drawable.alert_information);
        } else {
            // The clicked id is passed along; onClick ignores disabled views, and a second click
            // on the running download's own button is what cancels it.
            mPagerAdapter.disableButtons(mButtonId);
            mDownloadDataTask = new DownloadDataTask(mActivity);
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on
            // the default serial executor.
            mDownloadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gameDescription);
        }
    }
}
