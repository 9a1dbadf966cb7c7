package com.torvabex.slot.lobby.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.BuildConfig;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;
import com.torvabex.slot.utils.PurchaseHelper;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import ru.ksi.android.common.buildconfig.FlavorType;
import standin.StandIns;

/** Sign in. */
@Category({Flavors.Consumer.class, Flavors.ConsumerBusiness.class})
public class AuthenticationResponseHandlerTest extends LobbyTestBase {

    @Test
    public void signInStartsTheGameClientWithItsSerialAndInConsumerTheStoreListing() {
        openLobby();
        waitFor("the game client's balance", () -> activity.getSerial() != 0
                && actionBarText(R.id.creditsValue).equals(String.valueOf(StandIns.getBalance(activity.getSerial()))));
        assertEquals("127.0.0.1", activity.getServerIp());
        // Integer.getInteger gives null when the property is unset, so the JVM running the tests
        // must set standin.gamePort.
        assertEquals(Integer.getInteger("standin.gamePort").intValue(), activity.getServerPort());
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER) {
            waitFor("the store listing", () -> PurchaseHelper.getInstance(activity).isIsListingReady());
        } else {
            assertFalse(PurchaseHelper.getInstance(activity).isIsListingReady());
        }
    }

    @Test
    public void aFailedSignInShowsTheNetworkAlert() throws Exception {
        KeyStore nothing = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates the key store empty, and a trust manager built from
        // it accepts no certificate.
        nothing.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(nothing);
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, trust.getTrustManagers(), null);
        // The default factory is JVM-wide, so it is kept here and restored in the finally block
        // for later HTTPS requests.
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The auth server's certificate is not trusted: the request fails as on a broken connection.
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        try {
            openLobby();
            waitFor("the network alert", this::alertShown);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
        assertEquals("Information", text(R.id.alert_title));
        assertEquals("No network connection.", text(R.id.alert_message));
        assertEquals(0, activity.getSerial());
        assertNull(activity.getLoaderManager().getLoader(0));
    }

    @Test
    public void aReplyWithoutItsUserShowsTheNetworkAlert() throws Exception {
        openLobby();
        waitForSignIn();
        // A reply with result.server but no user, passed to a new handler after a real sign-in.
        new AuthenticationResponseHandler().onResponse(
                new JSONObject("{\"result\": {\"server\": {\"ip\": \"127.0.0.1\", \"port\": 18090}}}"));
        waitFor("the network alert", this::alertShown);
        assertEquals("No network connection.", text(R.id.alert_message));
    }
}
