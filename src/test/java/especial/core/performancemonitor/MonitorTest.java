/*
 * Checks that, with statsd keys set in AppConfig, Core.init makes HttpCon report request timings
 * over UDP. A local DatagramSocket receives the metrics while an APP_PREF request is made, and
 * packets are read until a latency metric arrives. The tear-down clears AppConfig and runs
 * Core.init again, so later tests start without these statsd settings.
 */
package especial.core.performancemonitor;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import especial.core.Core;
import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;
import especial.core.util.URLs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @After
    public void tearDown() {
        StoreServer.stop();
        AppConfig.app_config = null;
        Core.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void appRequestsAreTimedToStatsD() throws Exception {
        StoreServer.start();
        // Port 0 lets the system pick a free port on the loopback address; that number is then
        // written into statsd_port.
        try (DatagramSocket statsd = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // receive below throws a SocketTimeoutException after 5 seconds without a packet, so
            // the loop cannot wait forever.
            statsd.setSoTimeout(5000);
            AppConfig.getInstance().set("statsd_url", "127.0.0.1");
            AppConfig.getInstance().set("statsd_port", "" + statsd.getLocalPort());
            AppConfig.getInstance().set("statsd_enabled_url", "true");
            // Core.init is called again after the keys are set, so the test depends on init
            // picking them up.
            Core.init(RuntimeEnvironment.getApplication());

            HttpCon.getInstance().get(Uri.parse(URLs.APP_PREF), new HttpCon.HttpConCallback<String>() {
                public void success(int code, String result, Request request) {
                }

                public void error(int code) {
                }

                public void failed() {
                }
            }, String.class);

            String metrics = "";
            // Metrics may arrive in several packets, so each packet's text is appended on its own
            // line until the text holds ".latency:".
            while (!metrics.contains(".latency:")) {
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                statsd.receive(packet);
                metrics += new String(packet.getData(), 0, packet.getLength(), "UTF-8") + "\n";
            }
            // The metric names carry the request path app_preferences_json and status 200. The
            // whole collected text is the failure message.
            assertTrue(metrics, metrics.contains("com.evlanix.android.performance.app_preferences_json.status.200.sdk."));
            assertTrue(metrics, metrics.contains("com.evlanix.android.performance.app_preferences_json.latency:"));
        }
    }
}
