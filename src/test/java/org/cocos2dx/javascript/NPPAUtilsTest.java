/*
 * Tests NPPAUtils without its real host. Before each test, the JVM-wide http.proxyHost and
 * http.proxyPort point at a fresh local HttpUtilsTest.Server, and after each test they are
 * cleared, since they affect every later connection in the JVM. The tests check the path and
 * decoded query each call sends, and how the suc and isShiming replies become booleans. They also
 * check that a successful real-name report shows a dialog whose positive button finishes the
 * activity, and that an unreachable proxy gives false.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

/** NPPAUtils calls base_url; the test's own server gets it as the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class NPPAUtilsTest {
    private final HttpUtilsTest.Server server;

    public NPPAUtilsTest() throws IOException {
        server = new HttpUtilsTest.Server();
    }

    @Before
    public void proxyToServer() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Set per test because each new server gets a different port.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.http.stop(0);
    }

    @Test
    public void shiMingQueryReadsIsShiming() throws IOException {
        server.answer = "{\"isShiming\":1}";
        assertTrue(NPPAUtils.shiMingQuery(7));
        assertEquals("/nppa/shiMingQuery", server.request.getRequestURI().getPath());
        assertEquals("7", server.query().get("ai"));

        server.answer = "{\"isShiming\":0}";
        assertFalse(NPPAUtils.shiMingQuery(7));
    }

    @Test
    public void subLoginOutSendsSessionAndReturnsSuc() throws IOException {
        server.answer = "{\"suc\":1}";
        assertTrue(NPPAUtils.subLoginOut(3, "s-1", NPPAUtils.shangxian, null));
        Map<String, String> query = server.query();
        assertEquals("/nppa/subLoginOutInfo", server.request.getRequestURI().getPath());
        assertEquals("3", query.get("ai"));
        assertEquals("s-1", query.get("sessionid"));
        // shangxian is sent as bt=1.
        assertEquals("1", query.get("bt"));
        // A null device id is sent as an empty di value rather than left out.
        assertEquals("", query.get("di"));

        server.answer = "{\"suc\":0}";
        assertFalse(NPPAUtils.subLoginOut(3, "s-1", NPPAUtils.xiaxian, null));
    }

    @Test
    public void reportShimingShowsExitDialogThatFinishesActivity() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        server.answer = "{\"suc\":0}";
        NPPAUtils.ReportShiming(5, "张三", "1");
        // A suc of 0 must bring up no dialog, so awaitDialog waits its full time and returns null.
        assertNull(GameStart.awaitDialog());

        server.answer = "{\"suc\":1}";

        assertTrue(NPPAUtils.ReportShiming(5, "张三", "110101199003071234"));
        AlertDialog dialog = GameStart.awaitDialog();

        Map<String, String> query = server.query();
        assertEquals("/nppa/reportShiMing", server.request.getRequestURI().getPath());
        assertEquals("5", query.get("ai"));
        assertEquals("张三", query.get("name"));
        assertEquals("110101199003071234", query.get("idNum"));
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click queued before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerGivesFalse() throws IOException {
        // The port was free a moment ago and is closed once the try block ends, so connecting
        // through it as a proxy fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // A connection failure gives false for both calls rather than an exception.
        assertFalse(NPPAUtils.shiMingQuery(7));
        assertFalse(NPPAUtils.subLoginOut(3, "s-1", NPPAUtils.shangxian, null));
    }
}
