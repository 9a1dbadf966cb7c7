package com.torvabex.slot.lobby.loaders;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.LobbyTestBase;
import com.torvabex.slot.lobby.events.NetworkConnectedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The network watch. */
@Category({Flavors.Consumer.class, Flavors.ConsumerBusiness.class})
public class ReachabilityLoaderTest extends LobbyTestBase {

    /**
     * Lost: the reachability probes (the url factory's client) go through a closed port of this machine, so they
     * fail as they do without a network; other requests are untouched. Not lost: they go as set up again.
     */
    public static void loseNetwork(boolean lost) throws IOException {
        Proxy proxy = lost ? new Proxy(Proxy.Type.HTTP, closedPort()) : null;
        LobbyApplication.getInstance().getUrlFactory().client().setProxy(proxy);
    }

    /** A port of this machine that nothing listens on. */
    public static InetSocketAddress closedPort() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return (InetSocketAddress) closed.getLocalSocketAddress();
        }
    }

    @Test
    public void lostAtStartShowsTheNetworkAlertAndItsReturnSignsIn() throws Exception {
        loseNetwork(true);
        openLobby();
        waitFor("the network alert", this::alertShown);
        assertEquals("Alert", text(R.id.alert_title));
        assertEquals("No network connection.", text(R.id.alert_message));
        assertEquals(0, activity.getSerial());

        loseNetwork(false);
        waitFor("the sign-in", () -> activity.getSerial() != 0);
    }

    @Test
    public void eachLossIsAnnouncedAndTheReturnKeepsTheSignedInSession() throws Exception {
        openLobby();
        waitForSignIn();
        long serial = activity.getSerial();
        // A second sign-in would now give another serial.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "reachability-2");
        Connected connected = new Connected();
        EventBus.getDefault().register(connected);

        loseNetwork(true);
        waitFor("the network alert", this::alertShown);
        activity.findViewById(R.id.alert_container).performClick();
        loseNetwork(false);
        waitFor("the return", () -> connected.count > 0 && !activity.inProgress());
        assertEquals(serial, activity.getSerial());

        loseNetwork(true);
        waitFor("the network alert again", this::alertShown);
    }

    public static class Connected {
        volatile int count;

        public void onEvent(NetworkConnectedEvent event) {
            count++;
        }
    }
}
