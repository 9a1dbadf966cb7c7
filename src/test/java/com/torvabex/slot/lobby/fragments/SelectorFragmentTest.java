/*
 * Tests downloading, installing and launching games from the selector buttons. Downloads are
 * steered by download faults set per game, by holding AsyncTask work, or by a one-connection local
 * HTTP proxy whose reply waits on a latch. That lets a second click land at a chosen moment.
 * Progress on the button is captured by subscribing this test to the EventBus. The tests assert
 * the button's final state, the installed data and any alert, and for ready games the started
 * activity's intent extras.
 */
package com.torvabex.slot.lobby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.game.GameActivity;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.lobby.events.DownloadDataProgressEvent;
import com.torvabex.slot.lobby.views.LobbyButton;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.aladdin.NGM.MainActivity;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIns;

/** Download and install a game, launch it. */
@Category(Flavors.All.class)
public class SelectorFragmentTest extends SelectorTestBase {

    /**
     * The last secondaryProgress seen while button 1 was in progress with its bar visible; -1
     * means no such event has arrived.
     */
    private int mShownProgress = -1;

    /** Subscribed after the selector, so it sees the button as the selector has just set it for the event. */
    public void onEvent(DownloadDataProgressEvent event) {
        ProgressBar bar = (ProgressBar) button(1).getChildAt(2);
        // Both checks count only progress that is actually on screen, not an event that comes
        // before the selector has switched the button.
        if (button(1).getState() == LobbyButton.State.INPROGRESS && bar.getVisibility() == View.VISIBLE) {
            mShownProgress = event.secondaryProgress;
        }
    }

    /**
     * Waits for the alert, taps its container and returns the message text, so each caller gets
     * the message in one call.
     */
    private String alert() {
        waitFor("the alert", this::alertShown);
        activity.findViewById(R.id.alert_container).performClick();
        return text(R.id.alert_message);
    }

    @Test
    public void downloadShowsProgressOnTheButtonThenInstallsAndTurnsReady() throws Exception {
        openLobby();
        // Priority -1 orders this subscriber after the selector, as onEvent requires.
        EventBus.getDefault().register(this, -1);

        button(1).performClick();
        waitFor("READY", () -> button(1).getState() == LobbyButton.State.READY);

        // A last shown progress of 100 proves the button's bar was updated to the very end of the
        // download.
        assertEquals(100, mShownProgress);
        assertFalse(ZipDataManager.getInstance().isUpdateAvailable("fruits"));
        assertTrue(new File(dataPath(), "fruits/reels.txt").isFile());
    }

    /**
     * A slow network: the download's proxy reads the request, counts down asked, and writes the reply only when the
     * test counts down answer; then it holds the connection open until the lobby drops it.
     */
    private static ServerSocket slowProxy(CountDownLatch asked, CountDownLatch answer, String reply) throws Exception {
        // Port 0 takes any free port; the backlog of 1 and the loopback address fit the single
        // local connection the download makes.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads header lines up to the blank line that ends the request head, then signals
                // that the request has arrived.
                while (!request.readLine().isEmpty()) {
                    continue;
                }
                asked.countDown();
                answer.await();
                socket.getOutputStream().write(reply.getBytes());
                socket.getInputStream().read();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread, so a proxy still blocked in accept or read does not keep the JVM
        // running after the tests.
        thread.setDaemon(true);
        thread.start();
        // The proxy is set on the lobby's HTTP client, so the downloads that follow go through it.
        LobbyApplication.getInstance().getUrlFactory().client()
                .setProxy(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
        return proxy;
    }

    @Test
    public void aSecondClickCancelsTheDownload() throws Exception {
        openLobby();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        ServerSocket proxy = slowProxy(asked, answer, "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nzip!");

        button(1).performClick();
        waitFor("the download to start", () -> asked.getCount() == 0);
        // The second click lands only once the proxy holds the request, so it cancels a download
        // in flight; the reply released afterwards must install nothing.
        button(1).performClick();
        answer.countDown();
        waitFor("the end of the download", () -> !activity.inProgress());
        proxy.close();

        assertEquals(LobbyButton.State.DOWNLOAD, button(1).getState());
        assertFalse(alertShown());
        assertFalse(ZipDataManager.getInstance().isInstalled("fruits"));
    }

    @Test
    public void aClickBeforeTheDownloadHasStartedCancelsIt() {
        openLobby();
        List<Runnable> held = new ArrayList<>();
        // Holding AsyncTask work in a list makes both clicks happen before the download task runs;
        // the held work then runs on the real thread pool so the cancelled download can finish.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            button(1).performClick();
            button(1).performClick();
        } finally {
            // The executor is reset in finally so tasks run normally again even if a click throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor("the end of the download", () -> !activity.inProgress());

        assertEquals(LobbyButton.State.DOWNLOAD, button(1).getState());
        assertTrue(button(3).isEnabled());
        assertFalse(alertShown());
    }

    @Test
    public void aDownloadCutOffByAReadTimeoutIsAFailedDownloadAndNothingIsInstalled() throws Exception {
        openLobby();
        // With a one-second read timeout and the answer latch already at zero, the reply goes out
        // at once and the read that waits for the rest of the body times out.
        LobbyApplication.getInstance().getUrlFactory().client().setReadTimeout(1, TimeUnit.SECONDS);
        // 4 of the 1000 bytes come, then nothing
        ServerSocket proxy = slowProxy(new CountDownLatch(1), new CountDownLatch(0),
                "HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nzip!");

        button(1).performClick();
        assertEquals(activity.getString(R.string.alert_download_error_message), alert());
        proxy.close();
        assertEquals(LobbyButton.State.DOWNLOAD, button(1).getState());
        assertFalse(ZipDataManager.getInstance().isInstalled("fruits"));
    }

    @Test
    public void aFailedDownloadOrInstallShowsItsAlertAndRestoresTheButtonThenTheUpdateSucceeds() throws Exception {
        install("diamonds", "4");
        openLobby();
        // NOT_FOUND on fruits should fail the download and CORRUPT on diamonds the install, each
        // with its own alert; clearing both in finally lets the later update succeed.
        StandIns.setDownloadFault("fruits", StandIns.DownloadFault.NOT_FOUND);
        StandIns.setDownloadFault("diamonds", StandIns.DownloadFault.CORRUPT);
        try {
            button(1).performClick();
            assertEquals(activity.getString(R.string.alert_download_error_message), alert());
            assertEquals(LobbyButton.State.DOWNLOAD, button(1).getState());

            button(3).performClick();
            assertEquals(activity.getString(R.string.alert_install_error_message), alert());
            // After the failed install, button 3 returns to UPDATE and the update is still
            // available.
            assertEquals(LobbyButton.State.UPDATE, button(3).getState());
            assertTrue(ZipDataManager.getInstance().isUpdateAvailable("diamonds"));
        } finally {
            StandIns.setDownloadFault("fruits", null);
            StandIns.setDownloadFault("diamonds", null);
        }

        button(3).performClick();
        waitFor("READY", () -> button(3).getState() == LobbyButton.State.READY);
        assertFalse(ZipDataManager.getInstance().isUpdateAvailable("diamonds"));
    }

    @Test
    public void aReadyGameStartsItsEngineWithTheServerOrTellsItIsNotConnected() throws Exception {
        install("fruits", "3");
        install("goldrush", "2");
        openLobby();
        // The game client has to be ready first, because the launch intent carries its serial,
        // server address and port.
        waitForGameClient();

        button(1).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(activity.getSerial(), game.getLongExtra("SERIAL_ID", 0));
        assertEquals("127.0.0.1", game.getStringExtra("SERVER_IP"));
        assertEquals(18090, game.getIntExtra("SERVER_PORT", 0));
        assertEquals("fruits", game.getStringExtra("GAME_NAME_MESSAGE"));
        // GameActivity hands them to the engine (libslot stand-in)
        Robolectric.buildActivity(GameActivity.class, game).setup();

        button(2).performClick();
        // goldrush starts a different activity class from fruits, still naming the game in
        // GAME_NAME_MESSAGE.
        Intent ald = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ald.getComponent().getClassName());
        assertEquals("goldrush", ald.getStringExtra("GAME_NAME_MESSAGE"));

        StandIns.setGameServerUp(false);
        // Once the connection has dropped, clicking a ready game starts no activity and shows the
        // launch-error alert instead.
        waitFor("the connection to drop", () -> !GameClientSingleton.getInstance().isConnected());
        button(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.alert_game_launch_error_message), alert());
    }
}
