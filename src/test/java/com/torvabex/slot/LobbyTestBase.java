package com.torvabex.slot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.fragments.SelectorFragment;
import com.torvabex.slot.utils.PurchaseHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * Opens the lobby as the start does (stand-ins up, the device given memory and an ANDROID_ID) and clears what the
 * app keeps in static fields, which outlive a test in the one sandbox of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LobbyTestBase {

    protected ActivityController<LobbyActivity> controller;
    protected LobbyActivity activity;

    @Before
    public void prepareDevice() throws Exception {
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(PurchaseHelper.class, "sInstance", null);
        setStatic(GameClientSingleton.class, "sInstance", null);
        IabHelper.setPaidForTests(false);
        StandIns.start();
        StandIns.setGameServerUp(true);
        LobbyStart.prepareDevice();
    }

    @After
    public void closeLobby() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Launches LobbyActivity and runs it until the selector shows and nothing is in progress. */
    protected LobbyActivity openLobby() {
        controller = Robolectric.buildActivity(LobbyActivity.class).setup();
        activity = controller.get();
        waitFor("the selector", () -> selectorShown() && !activity.inProgress());
        return activity;
    }

    /** Waits until the sign-in has given the lobby its serial and nothing is in progress. */
    protected void waitForSignIn() {
        waitFor("the sign-in", () -> activity.getSerial() != 0 && !activity.inProgress());
    }

    protected boolean selectorShown() {
        android.app.Fragment selector = activity.getFragmentManager().findFragmentByTag(SelectorFragment.TAG);
        return selector != null && selector.isVisible();
    }

    /** Runs the app, its threads and the stand-ins together until the condition holds; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for millis of wall-clock time. */
    protected static void run(long millis) throws InterruptedException {
        LobbyStart.run(millis);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String actionBarText(int id) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    protected DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the dialog of the tag is shown and returns its view. */
    protected View waitForDialog(String tag) {
        waitFor(tag, () -> dialog(tag) != null && dialog(tag).getView() != null);
        return dialog(tag).getView();
    }

    protected void waitForNoDialog(String tag) {
        waitFor("no " + tag, () -> dialog(tag) == null);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected boolean alertShown() {
        return activity.findViewById(R.id.alert_container).getVisibility() == View.VISIBLE;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
