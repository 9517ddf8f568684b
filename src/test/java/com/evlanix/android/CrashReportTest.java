/*
 * Checks that an ACRA report of a handled exception reaches StoreServer. The configured formUri is
 * re-pointed at the server while keeping its path, an exception is reported, and the test waits
 * until the server has recorded a body for reported_errors before checking the request and its
 * text.
 */
package com.evlanix.android;

import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @After
    public void tearDown() {
        // Stopping the server in @After also runs when an assertion fails.
        StoreServer.stop();
    }

    @Test
    public void crashReportIsPostedToTheFormUri() throws Exception {
        StoreServer.start();
        // ACRA's Apache client takes no proxy from the system, so the report goes to the stand-in's address with the formUri's path.
        String path = new URI(MainApp.class.getAnnotation(ReportsCrashes.class).formUri()).getPath();
        // substring(1) drops the path's leading slash so it can be joined to StoreServer.url(),
        // just as AppStart joins its sign-in path without one.
        ACRA.getConfig().setFormUri(StoreServer.url() + path.substring(1));

        ACRA.getErrorReporter().handleException(new IllegalStateException("cart total went negative"));

        Await.until(() -> StoreServer.bodies.containsKey("reported_errors"));
        assertTrue(StoreServer.requests.contains("POST reported_errors"));
        // The report is form-encoded, so the message's spaces arrive as '+'.
        assertTrue(StoreServer.bodies.get("reported_errors").contains("cart+total+went+negative"));
    }
}
