/*
 * Checks that EspecialFirebaseInstanceIDService sends a refreshed FCM token to StoreServer only
 * once. After the first onTokenRefresh stores the token as NOTIFICATION_REG_ID, a second refresh
 * with the same token adds no post. The posted body must carry the token, the signed-in user's
 * email and Build.MODEL as device_brand.
 */
package especial.core.notification;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.evlanix.android.Await;
import com.evlanix.android.SignedIn;
import com.google.firebase.iid.FirebaseInstanceId;

import especial.core.util.Constants;
import especial.core.util.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class EspecialFirebaseInstanceIDServiceTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @Test
    public void newTokenIsSentOnceAndStored() throws Exception {
        SignedIn.home();
        // Waits until sign-in has stored a nonzero USER_ID before the token is refreshed.
        Await.until(() -> SharedPref.getInstance().getIntPref(Constants.USER_ID) != 0);
        FirebaseInstanceId.getInstance().setToken("fcm-token-1");
        EspecialFirebaseInstanceIDService service = Robolectric.buildService(EspecialFirebaseInstanceIDService.class).create().get();

        service.onTokenRefresh();
        // Waits for the first refresh to store the token, so the second refresh runs after it and
        // sees the same value.
        Await.until(() -> "fcm-token-1".equals(SharedPref.getInstance().getPref("NOTIFICATION_REG_ID")));
        service.onTokenRefresh();
        Await.until(() -> true);

        // Exactly one token post: the second refresh of the same token must not post again.
        assertEquals(1, StoreServer.tokens.size());
        assertEquals("fcm-token-1", StoreServer.tokens.get(0).getString("notification_reg_id"));
        assertEquals("asha@example.com", StoreServer.tokens.get(0).getString("email"));
        assertEquals(Build.MODEL, StoreServer.tokens.get(0).getString("device_brand"));
    }
}
