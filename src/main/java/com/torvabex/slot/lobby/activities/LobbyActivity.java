/*
 * Runs the lobby screen: on first creation it copies game data and starts the services, then it
 * shows the game selector, connects to a game server and keeps the displayed credit balance
 * current. Control moves through EventBus events handled by the onEvent methods, and each handler
 * starts the next step: data copy, selector load, network check, device authentication,
 * game-client loader. The activity registers for events between onStart and onStop using sticky
 * registration, so results posted while it was stopped are handled when it starts again. Server
 * address, port, serial and server type are fields shared by launchGameClientLoader,
 * setServerParameters, the credit requests and the saved instance state. While a network request
 * runs, a visible progress indicator blocks touch and most keys until a result event hides it.
 */
package com.torvabex.slot.lobby.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.qos.logback.classic.LoggerContext;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fimacomarketing.ngmcasino.R;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torvabex.slot.BuildConfig;
import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.gameclient.ServerType;
import com.torvabex.slot.lobby.adapters.DrawerAdapter;
import com.torvabex.slot.lobby.events.AddCreditsErrorEvent;
import com.torvabex.slot.lobby.events.AddCreditsSuccessEvent;
import com.torvabex.slot.lobby.events.AuthenticationErrorEvent;
import com.torvabex.slot.lobby.events.AuthenticationSuccessEvent;
import com.torvabex.slot.lobby.events.BalanceChangedEvent;
import com.torvabex.slot.lobby.events.CopyDataErrorEvent;
import com.torvabex.slot.lobby.events.CopyDataSuccessEvent;
import com.torvabex.slot.lobby.events.GameclientInitErrorEvent;
import com.torvabex.slot.lobby.events.GameclientInitSuccessEvent;
import com.torvabex.slot.lobby.events.GameclientPollErrorEvent;
import com.torvabex.slot.lobby.events.GameclientPollSuccessEvent;
import com.torvabex.slot.lobby.events.NetworkConnectedEvent;
import com.torvabex.slot.lobby.events.NetworkDisconnectedEvent;
import com.torvabex.slot.lobby.events.PurchaseMakeErrorEvent;
import com.torvabex.slot.lobby.events.PurchaseProvisionErrorEvent;
import com.torvabex.slot.lobby.events.PurchaseProvisionSuccessEvent;
import com.torvabex.slot.lobby.events.PurchaseVerificationErrorEvent;
import com.torvabex.slot.lobby.events.PurchaseVerificationSuccessEvent;
import com.torvabex.slot.lobby.events.RegistrationErrorEvent;
import com.torvabex.slot.lobby.events.RegistrationInfoErrorEvent;
import com.torvabex.slot.lobby.events.RegistrationInfoSuccessEvent;
import com.torvabex.slot.lobby.events.RegistrationSuccessEvent;
import com.torvabex.slot.lobby.events.SelectorLoadSuccessEvent;
import com.torvabex.slot.lobby.events.TakeCreditsErrorEvent;
import com.torvabex.slot.lobby.events.TakeCreditsSuccessEvent;
import com.torvabex.slot.lobby.fragments.AddCreditsDialogFragment;
import com.torvabex.slot.lobby.fragments.DataManagerFragment;
import com.torvabex.slot.lobby.fragments.GiftDialogFragment;
import com.torvabex.slot.lobby.fragments.NoConnectionDialogFragment;
import com.torvabex.slot.lobby.fragments.RegistrationInfoDialog;
import com.torvabex.slot.lobby.fragments.RegistrationLoginDialog;
import com.torvabex.slot.lobby.fragments.RegistrationResultDialog;
import com.torvabex.slot.lobby.fragments.SelectorFragment;
import com.torvabex.slot.lobby.fragments.SettingsFragment;
import com.torvabex.slot.lobby.fragments.StoreDialogFragment;
import com.torvabex.slot.lobby.fragments.TakeCreditsConfirmDialogFragment;
import com.torvabex.slot.lobby.fragments.TakeCreditsDialogFragment;
import com.torvabex.slot.lobby.items.DrawerItem;
import com.torvabex.slot.lobby.items.GameDescription;
import com.torvabex.slot.lobby.loaders.GameClientLoaderCallbacks;
import com.torvabex.slot.lobby.loaders.ReachabilityLoaderCallbacks;
import com.torvabex.slot.lobby.responses.AddCreditsResponseHandler;
import com.torvabex.slot.lobby.responses.AuthenticationResponseHandler;
import com.torvabex.slot.lobby.responses.RegistrationInfoResponseHandler;
import com.torvabex.slot.lobby.responses.RegistrationResponseHandler;
import com.torvabex.slot.lobby.responses.TakeCreditsResponseHandler;
import com.torvabex.slot.lobby.tasks.CopyDataTask;
import com.torvabex.slot.lobby.tasks.PictureSystemTask;
import com.torvabex.slot.utils.DelayedCall;
import com.torvabex.slot.utils.PurchaseHelper;
import com.torvabex.slot.utils.UserUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import ru.ksi.android.common.buildconfig.FlavorType;
import ru.ksi.android.common.receivers.HideBroadcastReceiver;
import ru.ksi.android.common.services.ControlService;
import ru.ksi.android.common.util.LogUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The three listener interfaces let the add-credits, registration-login and take-credits-confirm
 * dialogs report their button clicks directly to this activity.
 */
public class LobbyActivity extends Activity
        implements AddCreditsDialogFragment.AddCreditsDialogListener,
        RegistrationLoginDialog.RegistrationDialogListener,
        TakeCreditsConfirmDialogFragment.TakeCreditsConfirmDialogListener {

    private static final String TAG = LobbyActivity.class.getName();

    /**
     * Icon id of the drawer row tapped last, or null. A tap only records the id and closes the
     * drawer; onDrawerClosed runs the matching action and then clears the id, so each action
     * starts after the drawer has finished closing.
     */
    Integer mClickedItem = null;

    private HideBroadcastReceiver mHideReceiver;

    /**
     * Filled from the raw icons resource and sorted by loadGamesDescriptions during onCreate. If
     * the reader cannot be built, it is set to an empty list instead.
     */
    public ArrayList<GameDescription> mGamesDescriptions;

    DrawerLayout mDrawerLayout;
    StickyListHeadersListView mDrawerListView;
    DrawerAdapter mDrawerAdapter;
    /**
     * Index 0 is the coins row, whose text onEvent(BalanceChangedEvent) rewrites. The other rows
     * are menu entries, and each row's icon id selects its action.
     */
    List<DrawerItem> mDrawerItems;

    /**
     * Activity-private preferences. In this class they hold only the pscode value, which an
     * add-credits success stores and a take-credits success removes.
     */
    SharedPreferences mPreferences;

    int mSerial = 0;
    String mAndroidId;

    String mServerIp = "0.0.0.0";
    int mServerPort = 0;

    /**
     * Stays null until the first setServerParameters call, or until a restored value arrives.
     * After that, setServerParameters keeps it. GLOBAL and LOCAL pick which activation endpoint
     * the credit requests use.
     */
    ServerType mServerType = null;

    /**
     * One bundle is reused for every loader launch, so the android_id entry added in onCreate
     * stays beside the server keys that launchGameClientLoader writes.
     */
    Bundle mGameClientArgs = new Bundle();

    /**
     * Each hider is given a delay value for DelayedCall: 5000 for hiding the alert banner and
     * 60000 for hiding the serial and version labels.
     */
    private AlertHider mAlertHider = new AlertHider(5000);
    private SerialHider mSerialHider = new SerialHider(60000);

    /**
     * Set true in onStart and onResume and false in onPause. Consumer flavors check it before
     * opening the selector when the data copy finishes.
     */
    private boolean isActivityVisible = true;

    /**
     * Marks an instance that finished itself in onCreate, so that onDestroy skips its teardown.
     */
    private boolean wasBroughtToFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LogUtil.d(TAG, "onCreate");

        wasBroughtToFront = false;

        Intent intent = getIntent();

        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT makes this instance finish at once and
        // skip all setup. The flag is recorded so onDestroy does not destroy the loaders, stop the
        // logger context or destroy the purchase helper.
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            wasBroughtToFront = true;
        } else {

            mPreferences = getPreferences(MODE_PRIVATE);

            // Connection parameters written by onSaveInstanceState are read back here. A recreated
            // activity can then pass isServerParametersReady and relaunch the game client without
            // authenticating again.
            if (savedInstanceState != null) {
                mSerial = savedInstanceState.getInt("state_serial_id");
                mServerIp = savedInstanceState.getString("state_server_ip");
                mServerPort = savedInstanceState.getInt("state_server_port");
                mServerType = (ServerType) savedInstanceState.getSerializable("state_server_type");
            }

            // Passing false applies the XML preference defaults only if they were not applied
            // before, so values the user changed are kept.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

            // The action bar stays hidden behind the splash screen until hideSplashScreen shows it
            // once the selector has loaded.
            getActionBar().hide();
            getActionBar().setCustomView(R.layout.actionbar);
            getActionBar().getCustomView().setNextFocusDownId(0);
            setContentView(R.layout.activity_lobby);
            // adjustLayout reads both the custom action bar view and the drawer layout, so it must
            // run after setCustomView and setContentView.
            adjustLayout();
            setupNavigationDrawer();

            final View alertContainer = findViewById(R.id.alert_container);
            // Tapping the alert banner hides it before AlertHider's delay runs out.
            alertContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertContainer.setVisibility(View.GONE);
                }
            });

            // Business flavor only: the serial button toggles the serial and version labels.
            // Showing them starts SerialHider, which fills in their text and hides them again
            // after its delay.
            if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
                View serialButton = getActionBar().getCustomView().findViewById(R.id.serialButton);

                serialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View actionBarView = getActionBar().getCustomView();
                        TextView serialText = (TextView) actionBarView.findViewById(R.id.serialText);
                        TextView versionText = (TextView) actionBarView.findViewById(R.id.versionText);
                        if (serialText.getVisibility() == View.INVISIBLE) {
                            serialText.setVisibility(View.VISIBLE);
                            versionText.setVisibility(View.VISIBLE);
                            mSerialHider.start();
                        } else {
                            serialText.setVisibility(View.INVISIBLE);
                            versionText.setVisibility(View.INVISIBLE);
                        }
                    }
                });

            }

            if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
                // The business flavor reads the device's Android ID. It adds the ID to the
                // game-client loader arguments only when there is no saved state.
                mAndroidId = Settings.Secure.getString(LobbyActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (savedInstanceState == null)
                    mGameClientArgs.putString("android_id", mAndroidId);

                View registerButton = getActionBar().getCustomView().findViewById(R.id.actionbar_button_register);
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRegistrationDialog();
                    }
                });

                View addCreditsButton = getActionBar().getCustomView().findViewById(R.id.actionbar_button_add_credits);
                // D-pad focus moving down from the credit buttons goes to the selector pager.
                addCreditsButton.setNextFocusDownId(R.id.selector_pager);
                addCreditsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addCredits(false);
                    }
                });

                View takeCreditsButton = getActionBar().getCustomView().findViewById(R.id.actionbar_button_take_credits);
                takeCreditsButton.setNextFocusDownId(R.id.selector_pager);
                takeCreditsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takeCredits();
                    }
                });
            }


            // Game data goes under slot_data/data/ on external storage when storage is mounted,
            // otherwise under the app's private files directory. If getCanonicalPath throws, the
            // exception is only logged and ZipDataManager.create is not reached.
            String state = Environment.getExternalStorageState();
            try {
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    ZipDataManager.create(getFilesDir().getCanonicalPath() + "/slot_data/data/", this);
                } else {
                    ZipDataManager.create(Environment.getExternalStorageDirectory().getCanonicalPath() + "/slot_data/data/", this);
                }
            } catch (IOException e) {
                LogUtil.d(TAG, "IOException", e);
            }

            // Game descriptions are read from a bundled resource on every creation, recreation
            // included.
            loadGamesDescriptions();

            // The control service and the data copy start only on a fresh start, so a
            // configuration change does not copy the data again. CopyDataTask reports back through
            // a CopyDataSuccessEvent or a CopyDataErrorEvent.
            if (savedInstanceState == null) {
                if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS)
                    startService(new Intent(this, ControlService.class));
                new CopyDataTask(this).execute();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.d(TAG, "onStart");

        // The flag is set before registerSticky, so a CopyDataSuccessEvent redelivered during
        // registration finds the activity marked visible.
        isActivityVisible = true;

        // registerSticky immediately delivers the latest sticky event of each type this class
        // handles, so results posted while the activity was stopped are handled now. Handlers
        // remove the sticky events they consume so they are not handled again on the next start.
        EventBus.getDefault().registerSticky(this);

        // A new receiver for ControlService.ACTION_HIDE is created each start and unregistered in
        // onStop, so it listens only while the activity is started.
        mHideReceiver = new HideBroadcastReceiver(this);

        IntentFilter filter = new IntentFilter(ControlService.ACTION_HIDE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHideReceiver, filter);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtil.d(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.d(TAG, "onResume");

        isActivityVisible = true;

        // Loader 0 is the game client and loader 1 the reachability check, as set up by
        // launchGameClientLoader and onEvent(SelectorLoadSuccessEvent). Both are paused in onPause
        // and resumed here, but only if they have been created.
        Loader<Long> gameclientLoader = getLoaderManager().getLoader(0);
        if (gameclientLoader != null)
            gameclientLoader.startLoading();

        Loader<Boolean> reachabilityLoader = getLoaderManager().getLoader(1);
        if (reachabilityLoader != null)
            reachabilityLoader.startLoading();

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            // The business flavor hides the navigation bar again on every resume.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.d(TAG, "onPause");

        isActivityVisible = false;

        Loader<Long> gameclientLoader = getLoaderManager().getLoader(0);
        if (gameclientLoader != null)
            gameclientLoader.stopLoading();

        Loader<Boolean> reachabilityLoader = getLoaderManager().getLoader(1);
        if (reachabilityLoader != null)
            reachabilityLoader.stopLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtil.d(TAG, "onStop");

        // This pairs with registerSticky in onStart. Sticky events posted while the activity is
        // stopped wait for the next start.
        EventBus.getDefault().unregister(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHideReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.d(TAG, "onDestroy");

        // A brought-to-front instance finished in onCreate without creating anything, so it has
        // nothing to tear down here.
        if(!wasBroughtToFront) {
            getLoaderManager().destroyLoader(0);
            getLoaderManager().destroyLoader(1);

            // Stopping the logback context stops its appenders when the lobby is destroyed.
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            lc.stop();

            if(PurchaseHelper.getInstance(this) != null)
                PurchaseHelper.getInstance(this).destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d(TAG, String.format("onActivityResult %d %d %s", requestCode, resultCode, data));

        // Results with request code 10005 go first to the purchase helper and then to the
        // StoreDialogFragment found by its tag.
        if (requestCode == 10005) {
            PurchaseHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);
            StoreDialogFragment storeFragment = (StoreDialogFragment)getFragmentManager().findFragmentByTag(StoreDialogFragment.TAG);
            storeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        LogUtil.d(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putInt("state_serial_id", mSerial);
        outState.putString("state_server_ip", mServerIp);
        outState.putInt("state_server_port", mServerPort);
        outState.putSerializable("state_server_type", mServerType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "onNewIntent " + intent);
    }

    /**
     * Holds weak references to every fragment attached to this activity, so openFragment can hide
     * the others in the container. References to fragments that have been collected are skipped
     * there; they are not removed from the list.
     */
    private List<WeakReference<Fragment>> mFragmentList = new ArrayList<>();

    @Override
    public void onAttachFragment(Fragment fragment) {
        mFragmentList.add(new WeakReference<>(fragment));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        LogUtil.d(TAG, "dispatchKeyEvent " + event);

        // The result starts as true, so any key event not passed to super is consumed here and
        // views never see it.
        boolean result = true;

        final int keycode = event.getKeyCode();
        // Volume and back keys always take the normal route, so volume control and onBackPressed
        // keep working.
        if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keycode == KeyEvent.KEYCODE_BACK
                || keycode == KeyEvent.KEYCODE_VOLUME_UP) {
            result = super.dispatchKeyEvent(event);
        } else {

            Fragment f = getFragmentManager().findFragmentByTag(SelectorFragment.TAG);

            // All other keys act only while no request is in progress and the selector fragment is
            // visible. Otherwise they are consumed with no effect.
            if(!inProgress() && f != null && f.isVisible()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    toggleDrawer();
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int code = event.getKeyCode();
                    if (code == KeyEvent.KEYCODE_DPAD_DOWN
                            || code == KeyEvent.KEYCODE_DPAD_UP
                            || code == KeyEvent.KEYCODE_DPAD_LEFT
                            || code == KeyEvent.KEYCODE_DPAD_RIGHT)
                        result = super.dispatchKeyEvent(event);

                } else {
                    ViewPager pager = (ViewPager) findViewById(R.id.selector_pager);

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_SPACE:
                        case KeyEvent.KEYCODE_F8: {

                            // Activation clicks the focused view inside the pager first. If
                            // nothing in the pager has focus, it clicks the focused action bar
                            // button instead.
                            View buttonSelector = pager.findFocus();
                            View buttonActionBar = getActionBar().getCustomView().findFocus();
                            if (buttonSelector != null)
                                buttonSelector.performClick();
                            else if (buttonActionBar != null)
                                buttonActionBar.performClick();

                            break;
                        }
                        case KeyEvent.KEYCODE_F7: {
                            View buttonSelector = pager.findFocus();
                            if (buttonSelector != null) {
                                // Moves focus to the focused view's next-forward target, but only
                                // if that target is found inside the pager.
                                int id = buttonSelector.getNextFocusForwardId();
                                View nextView = pager.findViewById(id);
                                if (nextView != null)
                                    nextView.requestFocus();
                            }
                            break;
                        }
                        case KeyEvent.KEYCODE_BUTTON_1: {
                            View buttonSelector = pager.findFocus();
                            if (buttonSelector != null) {
                                int id = buttonSelector.getNextFocusForwardId();
                                View nextView = pager.findViewById(id);
                                if (nextView != null)
                                    nextView.requestFocus();
                            }
                            break;
                        }
                        case KeyEvent.KEYCODE_BUTTON_2: {
                            View buttonSelector = pager.findFocus();
                            View buttonActionBar = getActionBar().getCustomView().findFocus();
                            if (buttonSelector != null)
                                buttonSelector.performClick();
                            else if (buttonActionBar != null)
                                buttonActionBar.performClick();
                            break;
                        }
                        case KeyEvent.KEYCODE_BUTTON_4:
                        case KeyEvent.KEYCODE_BUTTON_6:
                        case KeyEvent.KEYCODE_F6: { // next

                            // ViewPager clamps the index to its page range, so on the last page
                            // this stays put. For example, at page 3 of 4, index 4 clamps to 3.
                            pager.setCurrentItem(pager.getCurrentItem() + 1);

                            break;
                        }
                        case KeyEvent.KEYCODE_BUTTON_5:
                        case KeyEvent.KEYCODE_F2: { // prev

                            // At page 0 the index becomes -1, which ViewPager clamps back to 0.
                            pager.setCurrentItem(pager.getCurrentItem() - 1);

                            break;
                        }
                    }


                }

            }
        }
        return result;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While the progress indicator is showing, or when it is missing from the layout, every
        // touch is consumed so nothing on screen can be tapped.
        if(inProgress()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {

        // The business flavor consumes back presses with no action. Consumer flavors send the
        // whole task to the background from the selector, and otherwise use the default back
        // handling.
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS){

        } else if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER || BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {

            Fragment f = getFragmentManager().findFragmentByTag(SelectorFragment.TAG);
            if (f != null && f.isVisible()) {
                moveTaskToBack(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The window title is mirrored into the custom action bar's title view, if that layout has
        // one.
        TextView actionBarTitle = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        if (actionBarTitle != null) {
            actionBarTitle.setText(title);
        }
    }

    public void onEvent(AuthenticationErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        hideProgressIndicator();
        // Hides the progress indicator started by authenticate and shows a network alert in the
        // banner.
        showAlertMessage(getString(R.string.alert_information), getString(R.string.alert_network_error_message), R.drawable.alert_alert);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(AuthenticationSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        hideProgressIndicator();

        // A positive gift value opens a gift dialog before the game-client loader is launched.
        int gift = event.gift;
        if (gift > 0)
            showGiftDialog(gift);

        String server = event.server;

        int port = event.port;
        int serial = event.serial;
        // The server, port and serial from the authentication response go to the game-client
        // loader, which then reports through the Gameclient init events.
        launchGameClientLoader(serial, server, port);

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER) {
            // The consumer flavor connects the purchase helper only once a server is known.
            PurchaseHelper.getInstance(this).connect();
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(BalanceChangedEvent event) {
        long balance = event.balance;

        TextView textView = (TextView) findViewById(R.id.creditsValue);
        textView.setText(String.valueOf(balance));

        // Row 0 is the coins entry created in setupNavigationDrawer. For example, a balance of 250
        // becomes "250 " followed by the coins string.
        DrawerItem item = mDrawerItems.get(0);
        item.setText(String.valueOf(balance) + " " + getString(R.string.menu_coins));
        mDrawerAdapter.notifyDataSetChanged();
    }

    public void onEvent(NetworkConnectedEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        // If the server, port or serial is unknown, the device must authenticate first. Otherwise
        // the loader is relaunched with the stored values, which is the case after recreation.
        if (!isServerParametersReady()) {
            authenticate(UserUtil.getUserIdHash(this));
        } else {
            launchGameClientLoader(mSerial, mServerIp, mServerPort);

            if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER) {
                PurchaseHelper.getInstance(this).connect();
            }
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(NetworkDisconnectedEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        hideProgressIndicator();
        showAlertMessage(R.string.alert_alert, R.string.alert_network_error_message, R.drawable.alert_alert);
        getLoaderManager().getLoader(0);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(GameclientInitErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        hideProgressIndicator();

        // Even on failure the serial is read from the game client, so the no-connection dialog
        // opened next shows it through getSerial.
        mSerial = GameClientSingleton.getInstance().getClientId();

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            showNoConnectionDialog();
        }
    }

    public void onEvent(GameclientInitSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        // Stores the values the game client actually reports. mServerType changes only while it is
        // still null.
        setServerParameters(GameClientSingleton.getInstance().getServerIp(), GameClientSingleton.getInstance().getServerPort(), GameClientSingleton.getInstance().getClientId(), GameClientSingleton.getInstance().getServerType());

        hideProgressIndicator();

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            // A successful init dismisses any no-connection dialog left from an earlier failure.
            hideNoConnectionDialog();
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Poll errors and successes show and hide the no-connection dialog, and only in the business
     * flavor. The dialog is looked up by tag, so repeated errors do not stack dialogs.
     */
    public void onEvent(GameclientPollErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            showNoConnectionDialog();
        }
    }

    public void onEvent(GameclientPollSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            hideNoConnectionDialog();
        }
    }

    public void onEvent(RegistrationErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        hideProgressIndicator();

        String message;

        // Code 41 has its own message. Any other code is formatted into the generic error string.
        switch (event.code) {

            case 41:
                message = getString(R.string.nbg_register_error_user);
                break;
            default:
                message = String.format(getString(R.string.nbg_register_error), event.code);
                break;
        }

        String title = getString(R.string.register);

        RegistrationResultDialog dialog = RegistrationResultDialog.newInstance(message, title);
        dialog.show(getFragmentManager(), RegistrationResultDialog.TAG);
    }

    public void onEvent(RegistrationSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        hideProgressIndicator();

        String title = getString(R.string.register);
        // The alias returned by the server is formatted into the success message.
        String message = String.format(getString(R.string.nbg_register_success_alias), event.alias);

        RegistrationResultDialog dialog = RegistrationResultDialog.newInstance(message, title);
        dialog.show(getFragmentManager(), RegistrationResultDialog.TAG);
    }

    public void onEvent(RegistrationInfoErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        hideProgressIndicator();

        String message = null;

        // Code 40 has its own message. Any other code is formatted into the error string that
        // includes the code.
        switch (event.code) {
            case 40:
                message = getString(R.string.nbg_registration_info_error);
                break;
            default:
                message = String.format(getString(R.string.nbg_registration_info_error_code), event.code);
                break;
        }

        String title = getString(R.string.menu_registration_info);

        RegistrationResultDialog dialog = RegistrationResultDialog.newInstance(message, title);
        dialog.show(getFragmentManager(), RegistrationResultDialog.TAG);
    }

    public void onEvent(RegistrationInfoSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        hideProgressIndicator();

        // The profiles returned in the event are handed to the info dialog.
        RegistrationInfoDialog dialog = RegistrationInfoDialog.newInstance(event.profiles);
        dialog.show(getFragmentManager(), RegistrationInfoDialog.TAG);
    }

    /**
     * The code entered in the add-credits dialog. onAddCreditsDialogPositiveClick sets it, and the
     * error handler reads and clears it. A null value means no code entered since the last error.
     */
    private String mAddCode;

    public void onEvent(AddCreditsErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        // If no code is pending, the dialog reopens with the retry message. If a code is pending,
        // it goes to PictureSystemTask on the thread pool together with "add" and is then cleared,
        // so a second error in a row reopens the dialog.
        if(mAddCode == null) {
            addCredits(true);
            hideProgressIndicator();
        } else {
            PictureSystemTask task = new PictureSystemTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAddCode, "add");

            mAddCode = null;
        }
    }

    public void onEvent(AddCreditsSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        hideProgressIndicator();
        // Restarts loading of the game-client loader, which is what the take-credits and
        // purchase-provision successes do as well.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null)
            loader.startLoading();
        if (event.pictureSystemCode != null) {
            // Only the first pictureSystemCode is stored under pscode. Later ones do not overwrite
            // it until a successful take removes it.
            String pictureSystemCode = mPreferences.getString("pscode", null);
            if (pictureSystemCode == null)
                mPreferences.edit().putString("pscode", event.pictureSystemCode).commit();
        }
    }

    public void onEvent(TakeCreditsErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        hideProgressIndicator();
        // A null code makes showTakeCreditsDialog show its error message.
        showTakeCreditsDialog(null);
    }

    public void onEvent(TakeCreditsSuccessEvent event) {
        hideProgressIndicator();
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null)
            loader.startLoading();
        // Removing pscode lets the next add-credits success store a new code. The take code is
        // then shown in the dialog.
        mPreferences.edit().remove("pscode").commit();
        showTakeCreditsDialog(String.valueOf(event.code));
    }

    public void onEvent(CopyDataErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
        Toast.makeText(this, R.string.copy_data_error_message, Toast.LENGTH_LONG).show();
        EventBus.getDefault().removeStickyEvent(event);
        // A failed data copy shows a toast, removes the sticky event and finishes the activity.
        this.finish();
    }

    public void onEvent(CopyDataSuccessEvent event) {

        LogUtil.d(TAG, event.getClass().getSimpleName());

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS){

            openSelector();
            EventBus.getDefault().removeStickyEvent(event);

        } else if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER || BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {

            // In consumer flavors the event stays sticky while the activity is not visible. The
            // next onStart redelivers it through registerSticky, and the selector opens then.
            if (isActivityVisible) {
                openSelector();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    public void onEvent(SelectorLoadSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());

        // Loading the selector ends the splash screen, whatever the flavor.
        hideSplashScreen();

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS){

            showProgressIndicator();
            // The business flavor goes straight to the game client with the stored parameters,
            // without a reachability check or authentication.
            launchGameClientLoader(mSerial, mServerIp, mServerPort);

        } else if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER || BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {

            showProgressIndicator();

            Bundle args = new Bundle();
            // The reachability loader gets an address to probe. restartLoader discards any earlier
            // loader with id 1, so the check runs again.
            args.putString("key_address", "http://vendor.example");

            ReachabilityLoaderCallbacks callbacks = new ReachabilityLoaderCallbacks(this);

            getLoaderManager().restartLoader(1, args, callbacks);
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(PurchaseMakeErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getName());
        hideProgressIndicator();
        showAlertMessage(R.string.alert_alert, R.string.alert_purchase_make_error_message, R.drawable.alert_alert);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(PurchaseProvisionErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getName());
        hideProgressIndicator();
        // The purchase error handlers all hide the progress indicator, show a banner and remove
        // their sticky event. Only the icon and the message differ.
        showAlertMessage(R.string.alert_alert, R.string.alert_purchase_provision_error_message, R.drawable.alert_information);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(PurchaseProvisionSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getName());
        hideProgressIndicator();
        // A provisioned purchase restarts game-client loading, as the credit successes do.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null)
            loader.startLoading();
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(PurchaseVerificationErrorEvent event) {
        LogUtil.d(TAG, event.getClass().getName());
        hideProgressIndicator();
        showAlertMessage(R.string.alert_alert, R.string.alert_purchase_verification_error_message, R.drawable.alert_information);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(PurchaseVerificationSuccessEvent event) {
        LogUtil.d(TAG, event.getClass().getName());
        hideProgressIndicator();
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void hideNoConnectionDialog() {
        // The dialog is looked up by tag, so hiding is a no-op when none is open.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG);
        if (fragment != null)
            fragment.dismiss();
    }

    public void showNoConnectionDialog() {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG);
        // Only one no-connection dialog is shown at a time. A new one gets the current serial.
        if (fragment == null) {
            NoConnectionDialogFragment newFragment = new NoConnectionDialogFragment();
            newFragment.setSerial(getSerial());
            newFragment.show(getFragmentManager(), NoConnectionDialogFragment.TAG);
        }
    }

    public void showAddCreditsDialog(String message) {

        // A new dialog is built on every call, but it is shown only if none with the tag is
        // already open, so repeated calls while one is open are ignored.
        AddCreditsDialogFragment dialog = new AddCreditsDialogFragment();
        dialog.setMessage(message);

        Fragment fragment = getFragmentManager().findFragmentByTag(AddCreditsDialogFragment.TAG);
        if (fragment == null) {
            dialog.show(getFragmentManager(), AddCreditsDialogFragment.TAG);
        }
    }

    public void showTakeCreditsDialog(String code) {

        TakeCreditsDialogFragment dialog = new TakeCreditsDialogFragment();

        Fragment fragment = getFragmentManager().findFragmentByTag(TakeCreditsDialogFragment.TAG);
        if (fragment == null) {
            dialog.show(getFragmentManager(), TakeCreditsDialogFragment.TAG);
        }

        // A null code selects the error text. Otherwise the code is appended after ": ", so code
        // 123 gives the message string followed by ": 123".
        String message;
        if(code != null)
            message = getString(R.string.take_credits_dialog_message) + ": " + code;
        else
            message = getString(R.string.take_credits_dialog_error_message);
        dialog.setMessage(message);
    }

    public void showTakeCreditsConfirmDialog() {

        TakeCreditsConfirmDialogFragment dialog = new TakeCreditsConfirmDialogFragment();

        Fragment fragment = getFragmentManager().findFragmentByTag(TakeCreditsConfirmDialogFragment.TAG);
        if (fragment == null) {
            dialog.show(getFragmentManager(), TakeCreditsConfirmDialogFragment.TAG);
        }
    }

    /**
     * Reveals the action bar and the fragment container and swaps the window background for the
     * lobby background.
     */
    private void hideSplashScreen() {

        getActionBar().show();
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

        getWindow().setBackgroundDrawableResource(R.drawable.background_activity_lobby);
    }


    /**
     * Stores the three parameters and writes them into mGameClientArgs as server_Ip, server_port
     * and serial, with the serial as a long. Loader 0 is restarted only when it does not exist or
     * is not started, so a running loader is left untouched and the progress indicator appears
     * only when a new load begins.
     */
    private void launchGameClientLoader(int serial, String serverIp, int serverPort) {
        mSerial = serial;
        mServerIp = serverIp;
        mServerPort = serverPort;

        mGameClientArgs.putString("server_Ip", mServerIp);
        mGameClientArgs.putInt("server_port", mServerPort);
        mGameClientArgs.putLong("serial", mSerial);

        Loader<Long> gameclientLoader = getLoaderManager().getLoader(0);
        if (gameclientLoader == null || !gameclientLoader.isStarted()) {
            showProgressIndicator();
            getLoaderManager().restartLoader(0, mGameClientArgs, new GameClientLoaderCallbacks(this));
        }
    }

    /**
     * false shows the normal prompt. true, used after an add error with no pending code, shows the
     * error prompt. Both go through showAddCreditsDialog's one-dialog check.
     */
    public void addCredits(boolean isRetry) {
        String message;
        if (!isRetry) {
            message = getString(R.string.add_credits_dialog_message);
        } else {
            message = getString(R.string.add_credits_dialog_error_message);
        }
        showAddCreditsDialog(message);
    }

    @Override
    public void onAddCreditsDialogNegativeClick() {
        LogUtil.d(TAG, "onAddCreditsDialogNegativeClick");

    }

    @Override
    public void onAddCreditsDialogPositiveClick(String result) {

        // The serial comes from the game-client singleton, not from mSerial.
        long serial = GameClientSingleton.getInstance().getClientId();
        String url = null;
        // GLOBAL and LOCAL server types pick the production and development activation endpoints.
        if (mServerType == ServerType.GLOBAL)
            url = "http://activation.example/orders/json_activate";
        else if (mServerType == ServerType.LOCAL) {
            url = "http://activation-dev.example/orders/json_activate";
        }

        try {

            // The entered text is saved as the pending code before parsing, for the error handler
            // to use.
            mAddCode = result;

            // The entry must parse as a long. A NumberFormatException is only logged, and no
            // request is sent and no progress indicator is shown.
            long code = Long.valueOf(result);

            JSONObject requestJson = new JSONObject();
            requestJson.put("code", code);
            requestJson.put("terminal_sn", serial);
            requestJson.put("terminal_ip", mServerIp);
            requestJson.put("port", mServerPort);
            // is_local is sent only for a LOCAL server.
            if (mServerType == ServerType.LOCAL)
                requestJson.put("is_local", true);
            AddCreditsResponseHandler handler = new AddCreditsResponseHandler();
            JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, url, requestJson, handler, handler);
            // Volley allows a 10000 ms initial timeout and 2 retries. The backoff multiplier of
            // 2.0 adds twice the current timeout on each retry, so the timeout goes 10000, then
            // 30000, then 90000 ms.
            requestObject.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

            showProgressIndicator();
            LogUtil.d(TAG, "Add credits request " + requestJson);
            LobbyApplication.getInstance().getRequestQueue().add(requestObject);

        } catch (NumberFormatException e) {
            LogUtil.d(TAG, "NumberFormatException", e);
        } catch (JSONException e) {
            LogUtil.d(TAG, "JsonException", e);
        }
    }

    /**
     * Reads the balance from the displayed credits text. Only a positive integer opens the
     * confirmation. Text that does not parse, such as an empty string or a value above
     * Integer.MAX_VALUE, is logged and ignored.
     */
    private void takeCredits() {
        TextView tv = (TextView) getActionBar().getCustomView().findViewById(R.id.creditsValue);
        String creditsText = tv.getText().toString();
        try {
            int credits = Integer.parseInt(creditsText);
            if (credits > 0)
                showTakeCreditsConfirmDialog();
        } catch (NumberFormatException e) {
            LogUtil.d(TAG, "NumberFormatException", e);
        }
    }

    @Override
    public void onTakeCreditsConfirmDialogNegativeClick() {
        LogUtil.d(TAG, "onTakeCreditsConfirmDialogNegativeClick");

    }

    @Override
    public void onTakeCreditsConfirmDialogPositiveClick() {

        // The take request sends only the terminal serial, port and IP, and the same server-type
        // rule as adding picks its endpoint.
        long serial = GameClientSingleton.getInstance().getClientId();
        mPreferences.getString("pscode", null);

        String url = null;
        if (mServerType == ServerType.GLOBAL)
            url = "http://activation.example/orders/json_deactivate";
        else if (mServerType == ServerType.LOCAL) {
            url = "http://activation-dev.example/orders/json_deactivate";
        }

        try {

            JSONObject requestJson = new JSONObject();
            requestJson.put("terminal_sn", serial);
            requestJson.put("port", mServerPort);
            requestJson.put("terminal_ip", mServerIp);
            if (mServerType == ServerType.LOCAL)
                requestJson.put("is_local", true);
            TakeCreditsResponseHandler handler = new TakeCreditsResponseHandler();
            JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, url, requestJson, handler, handler);
            // Uses the same retry policy as the add request: timeouts of 10000, 30000 and 90000 ms
            // across two retries.
            requestObject.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

            showProgressIndicator();
            LogUtil.d(TAG, "Take credits request " + requestJson);
            LobbyApplication.getInstance().getRequestQueue().add(requestObject);

        } catch (JSONException e) {
            LogUtil.d(TAG, "JsonException", e);
        }
    }

    /**
     * Unlike the credit dialogs, this one has no tag check, so each call shows a new login dialog.
     */
    public void showRegistrationDialog() {
        RegistrationLoginDialog dialog = new RegistrationLoginDialog();

        dialog.show(getFragmentManager(), RegistrationLoginDialog.TAG);
    }

    @Override
    public void onRegistrationDialogOkClick(String login) {
        // The login entered goes into the registration request, together with the current serial.
        register(login);
    }

    @Override
    public void onRegistrationDialogCancelClick() {
    }

    /**
     * The gift dialog is added through a plain fragment transaction under its tag.
     */
    private void showGiftDialog(int credits) {
        GiftDialogFragment giftDialogFragment = GiftDialogFragment.newInstance(credits);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(giftDialogFragment, GiftDialogFragment.TAG).commit();
    }

    /**
     * Resolves the string resources and delegates to the String overload.
     */
    public void showAlertMessage(int titleId, int messageId, int iconId) {
        String title = getString(titleId);
        String message = getString(messageId);
        showAlertMessage(title, message, iconId);
    }

    /**
     * Fills the banner's title, message and icon, starts AlertHider and then makes the banner
     * visible. A tap on the banner or the hider's run hides it again.
     */
    public void showAlertMessage(String title, String message, int iconId) {
        TextView titleView = (TextView) findViewById(R.id.alert_title);
        titleView.setText(title);

        TextView messageView = (TextView) findViewById(R.id.alert_message);
        messageView.setText(message);

        ImageView alertIcon = (ImageView) findViewById(R.id.alert_icon);
        alertIcon.setImageResource(iconId);

        mAlertHider.start();

        findViewById(R.id.alert_container).setVisibility(View.VISIBLE);
    }

    /**
     * The body is {"devices":[{"uuid":id}],"app":...,"platform":"android"}. A JSONException is
     * only logged, and the request is still sent with whatever was added.
     */
    private void authenticate(String id) {

        AuthenticationResponseHandler authResponseHandler = new AuthenticationResponseHandler();

        JSONObject jsonRequest = new JSONObject();

        try {

            JSONObject uuid = new JSONObject();
            uuid.put("uuid", id);

            JSONArray devices = new JSONArray();
            devices.put(uuid);

            jsonRequest.put("devices", devices);
            jsonRequest.put("app", "ngmcasino_android");
            jsonRequest.put("platform", "android");

        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException", e);
        }

        LogUtil.d(TAG, "Auth request to https://vendor.example/api/app/auth_device with " + jsonRequest.toString());

        JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, "https://vendor.example/api/app/auth_device", jsonRequest, authResponseHandler, authResponseHandler);

        showProgressIndicator();
        LobbyApplication.getInstance().getRequestQueue().add(requestObject);
    }

    /**
     * Opening the selector through openFragment also clears the back stack there.
     */
    private void openSelector() {
        openFragment(SelectorFragment.TAG);
    }

    /**
     * The serial is widened to long for callers such as the no-connection dialog.
     */
    public long getSerial() {
        return mSerial;
    }
    public String getServerIp() {
        return mServerIp;
    }
    public int getServerPort() {
        return mServerPort;
    }

    /**
     * The serial arrives as an int. The server type is adopted only when none is set yet, so a
     * type restored from saved state wins over the one the game client reports.
     */
    void setServerParameters(String serverIp, int serverPort, int serial, ServerType serverType) {
        mSerial = serial;
        mServerIp = serverIp;
        mServerPort = serverPort;
        if (mServerType == null)
            mServerType = serverType;
    }

    /**
     * Parses the bundled JSON list into GameDescription objects. LOWER_CASE_WITH_UNDERSCORES maps
     * a key such as game_name onto a field gameName. The list is then sorted with
     * GameDescriptionComparator, and the stream is closed in the finally block.
     */
    private void loadGamesDescriptions() {
        InputStream in = this.getResources().openRawResource(R.raw.icons);
        Reader reader;
        try {
            reader = new InputStreamReader(in, "UTF-8");
            Type listType = new TypeToken<ArrayList<GameDescription>>(){}.getType();
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            mGamesDescriptions = gson.fromJson(reader, listType);
            Collections.sort(mGamesDescriptions, new GameDescription.GameDescriptionComparator());
        } catch (UnsupportedEncodingException e) {
            mGamesDescriptions = new ArrayList<GameDescription>();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtil.d(TAG, "IOException", e);
            }
        }
    }

    /**
     * A missing indicator counts as in progress, so input stays blocked if the layout has no
     * indicator view.
     */
    public boolean inProgress() {

        View progressIndicator = findViewById(R.id.progress_indicator);

        return progressIndicator == null || progressIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Also hides the indicator's message child, so a message shown with one request is not left
     * visible for the next.
     */
    public void hideProgressIndicator() {
        View v = findViewById(R.id.progress_indicator);
        if (v!=null) {
            v.setVisibility(View.GONE);
            View tv = v.findViewById(R.id.progress_indicator_message);
            if (tv != null)
                tv.setVisibility(View.GONE);
        }
    }
    public void showProgressIndicator() {
        View v = findViewById(R.id.progress_indicator);
        if (v!=null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tag is also passed to Fragment.instantiate as a class name, so each tag passed here must
     * be the fragment's full class name. An existing fragment with the tag is reused instead of
     * being added again.
     */
    private void openFragment(String fragmentTag){

        FragmentManager fragmentManager = getFragmentManager();

        Fragment f = fragmentManager.findFragmentByTag(fragmentTag);

        if(f == null) {
            f = Fragment.instantiate(this, fragmentTag);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, f, fragmentTag).commit();
        }

        // A second transaction hides every other visible fragment in fragment_container and shows
        // the target.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        for(WeakReference<Fragment> fragmentRef: mFragmentList) {
            Fragment ff = fragmentRef.get();
            if(ff != null && ff != f && ff.isVisible() && ff.getId() == R.id.fragment_container){
                ft.hide(ff);
            }
        }

        if(!f.isVisible())
            ft.show(f);

        // The selector clears the whole back stack, so back from the selector is not undone.
        // openSelector passes the SelectorFragment.TAG constant itself. Any other fragment is
        // pushed onto the back stack so back returns to the previous one.
        if (fragmentTag == SelectorFragment.TAG)
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            ft.addToBackStack(null);

        ft.commit();}

    /**
     * Opens the left drawer if it is closed, otherwise closes it. Both the MENU key and the
     * consumer action bar menu button use this.
     */
    private void toggleDrawer() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * The custom action bar gets bottom padding of actionBarSize times the ratio, and the drawer
     * layout's top margin is the rest of actionBarSize. For example, a 100 px bar with a ratio of
     * 0.25 gives 25 px of padding and a 75 px margin.
     */
    private void adjustLayout() {

        TypedValue ratio = new TypedValue();
        getResources().getValue(R.dimen.actionbar_drawable_ratio, ratio, true);
        float actionBarRatio = ratio.getFloat();

        TypedValue height = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, height, true);
        int actionBarHeight = TypedValue.complexToDimensionPixelSize(height.data, getResources().getDisplayMetrics());

        int paddingBottom = Math.round(actionBarHeight * actionBarRatio);

        View actionBarView = getActionBar().getCustomView();
        actionBarView.setPadding(
                actionBarView.getPaddingLeft(), actionBarView.getPaddingTop(),
                actionBarView.getPaddingRight(), paddingBottom);

        View mainContainer = findViewById(R.id.drawer_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainContainer.getLayoutParams();

        // Only the top margin changes; the other margins keep their layout values.
        int topMargin = Math.round((1.0f - actionBarRatio) * actionBarHeight);

        layoutParams.setMargins(
                layoutParams.leftMargin, topMargin,
                layoutParams.rightMargin, layoutParams.bottomMargin);

        mainContainer.setLayoutParams(layoutParams);
    }

    private void setupNavigationDrawer() {

        mDrawerItems = new ArrayList<DrawerItem>();
        // The "0 coins" row is a placeholder until the first BalanceChangedEvent replaces its
        // text.
        mDrawerItems.add(new DrawerItem("0 coins", R.drawable.menu_coins, false));
        mDrawerItems.add(new DrawerItem(getString(R.string.menu_catalog), getString(R.string.menu_games), R.drawable.menu_catalog, true));
        mDrawerItems.add(new DrawerItem(getString(R.string.menu_data), getString(R.string.menu_games), R.drawable.menu_data, true));
        mDrawerItems.add(new DrawerItem(getString(R.string.menu_settings), getString(R.string.menu_games), R.drawable.menu_settings, true));

        // Store rows exist only in the consumer flavor, and registration rows only in the
        // consumer-business flavor. Each icon id must be unique because onDrawerClosed switches on
        // it.
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER) {
            mDrawerItems.add(new DrawerItem(getString(R.string.menu_store), getString(R.string.menu_profile), R.drawable.menu_store, true));
        }

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {
            mDrawerItems.add(new DrawerItem(getString(R.string.register), getString(R.string.menu_profile), R.drawable.menu_signin, true));
            mDrawerItems.add(new DrawerItem(getString(R.string.menu_registration_info), getString(R.string.menu_profile), R.drawable.menu_user, true));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);

                if (mClickedItem != null) {
                    // Icon ids that no row uses, and therefore no switch case, fall to default and
                    // do nothing.
                    switch (mClickedItem) {
                        case R.drawable.menu_catalog:
                            openSelector();
                            break;
                        case R.drawable.menu_data:
                            openFragment(DataManagerFragment.TAG);
                            break;
                        case R.drawable.menu_settings:
                            openFragment(SettingsFragment.TAG);
                            break;
                        case R.drawable.menu_store:
                            openFragment(StoreDialogFragment.TAG);
                            break;
                        case R.drawable.menu_signin:
                            showRegistrationDialog();
                            break;
                        case R.drawable.menu_user:
                            showRegistrationInfo();
                            break;
                        default:
                            break;
                    }

                    mClickedItem = null;
                }
            }
        });

        mDrawerAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, mDrawerItems);
        mDrawerListView = (StickyListHeadersListView) findViewById(R.id.navigation_drawer);
        mDrawerListView.setAreHeadersSticky(false);
        mDrawerListView.setAdapter(mDrawerAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The icon id is stored instead of the position, so the action does not depend on
                // which flavor rows are present.
                mClickedItem = mDrawerAdapter.getItem(position).getIconId();

                mDrawerLayout.closeDrawer(mDrawerListView);
            }
        });

        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            // The business flavor locks the drawer closed against swipes and gives it no menu
            // button. Consumer flavors open it from the action bar menu button.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER || BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {
            View menuButton = getActionBar().getCustomView().findViewById(R.id.actionbar_button_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDrawer();
                }
            });
        }
    }

    private void register(String login) {

        RegistrationResponseHandler regResponseHandler = new RegistrationResponseHandler();

        JSONObject jsonRequest = new JSONObject();

        try {

            // The serial identifies the terminal, and login is the operator name from the dialog.
            // A JSONException is logged and the request is still sent.
            jsonRequest.put("terminal_id", getSerial());
            jsonRequest.put("operator_login", login);

        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException", e);
        }

        LogUtil.d(TAG, "Registration request to http://registry.example/index.php?r=Terminal/shareFromDevice with " + jsonRequest.toString());

        JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, "http://registry.example/index.php?r=Terminal/shareFromDevice", jsonRequest, regResponseHandler, regResponseHandler);

        showProgressIndicator();
        LobbyApplication.getInstance().getRequestQueue().add(requestObject);
    }


    private void showRegistrationInfo() {

        try {

            JSONObject jsonRequest = new JSONObject();
            // Only the terminal serial is sent. The response handler then posts the
            // RegistrationInfo events handled above.
            jsonRequest.put("terminal_id", getSerial());

            RegistrationInfoResponseHandler handler = new RegistrationInfoResponseHandler();
            LogUtil.d(TAG, "Registration info request to http://registry.example/index.php?r=Terminal/showDeviceRegInfo with " + jsonRequest.toString());
            JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, "http://registry.example/index.php?r=Terminal/showDeviceRegInfo", jsonRequest, handler, handler);
            showProgressIndicator();
            LobbyApplication.getInstance().getRequestQueue().add(requestObject);

        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException", e);
        }
    }


    private boolean isServerParametersReady() {

        boolean result = true;

        boolean isPortReady = mServerPort != 0;
        boolean isServerReady = mServerIp != null && !mServerIp.equals("0.0.0.0");
        boolean isSerialReady = mSerial != 0;

        if (!isServerReady || !isPortReady || !isSerialReady) {
            result = false;
        }

        return result;
    }

    /**
     * Hides the serial and version labels when DelayedCall runs it. start fills their text first.
     */
    private class SerialHider extends DelayedCall {

        public SerialHider(long delay) {
            super(delay);
        }

        @Override
        public void run() {
            getActionBar().getCustomView().findViewById(R.id.serialText).setVisibility(View.INVISIBLE);
            getActionBar().getCustomView().findViewById(R.id.versionText).setVisibility(View.INVISIBLE);
        }

        @Override
        public void start() {
            // With no game-client singleton, start fills nothing and schedules no hide.
            if(GameClientSingleton.getInstance() != null) {
                TextView serialText = (TextView) getActionBar().getCustomView().findViewById(R.id.serialText);
                // The label shows the serial string, then mSerial, then the server IP, separated
                // by spaces.
                serialText.setText(getString(R.string.serial) + " " + Long.toString(mSerial) + " " + mServerIp);

                TextView versionText = (TextView) getActionBar().getCustomView().findViewById(R.id.versionText);
                versionText.setText(getString(R.string.version) + " " + GameClientSingleton.getInstance().getVersion());

                super.start();
            }
        }
    }

    /**
     * Hides the alert banner when DelayedCall runs it. showAlertMessage starts it each time a
     * banner is shown.
     */
    private class AlertHider extends DelayedCall {

        private AlertHider(long delay) {
            super(delay);
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "AlertHider run");
            findViewById(R.id.alert_container).setVisibility(View.GONE);
        }

        @Override
        public void start() {
            super.start();
            LogUtil.d(TAG, "AlertHider start");
        }
    }
}
