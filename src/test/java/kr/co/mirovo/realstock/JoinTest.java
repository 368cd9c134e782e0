/*
 * Tests the way into a broadcast: the login and register packets the app sends on joining, its
 * reaction to the server closing, a refused login, and NetworkTask's lookup on its own. The lookup
 * test covers both the posted body and the parsing of its reply.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.service.NetworkTask;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Test
    public void watchLooksUpTheRoomLogsInAndOpensTheBroadcast() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "홍길동", "10");

            // 2879: the member name as ID, the room code as password, type "agent"
            assertEquals(108, main.auth.body.length);
            // 108 = 50 + 50 + 8, the three fixed fields at offsets 0, 50 and 100.
            assertEquals("홍길동", Loopback.text(main.auth.body, 0, 50));
            // The room code that Loopback.open types into the launcher.
            assertEquals("77", Loopback.text(main.auth.body, 50, 50));
            assertEquals("agent", Loopback.text(main.auth.body, 100, 8));
            // 2882: the 12-character device id, the name as host name, the level as serial
            assertEquals(10, main.register.serial);
            // trim strips the zero padding of the 17-byte field, leaving the 12 id characters.
            assertEquals(12, Loopback.text(main.register.body, 0, 17).length());
            assertEquals("홍길동", Loopback.text(main.register.body, 17, 20));

            MyApplication app = MyApplication.getInstance();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Joining posts the watching notification.
            assertNotNull(shadowOf(nm).getNotification(app.m_nMainNotification_IDX));

            // the main server closes the connection: the app notices and closes its side
            main.socket.shutdownOutput();
            assertEquals(-1, main.socket.getInputStream().read());
            Loopback.leave(screen);
        }
    }

    @Test
    public void refusedLoginRegistersNothing() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.open(main, "손님", "4");
            // The same 24-byte size as join's accepting reply, but all zero with a last byte of 1
            // instead of 0.
            main.send(0, 2880, 1, Loopback.body(new byte[23], 1));
            main.send(0, 1957, 0, Loopback.field("거절 후", 256));
            TextView title = screen.get().findViewById(R.id.menuBarTextView);
            Loopback.waitFor(() -> title.getText().toString().equals("거절 후"));
            // The notice shows the app is still reading, and nothing is waiting to be read, so no
            // register packet followed the refusal.
            assertEquals(0, main.socket.getInputStream().available());
            Loopback.leave(screen);
        }
    }

    @Test
    public void lookupPostsItsValuesAndTakesOnlyAnAddressReply() throws Exception {
        // a URL-encoded reply after an empty line
        HttpServer http = Loopback.lookup("\n1%3a127.0.0.1%3a4321\n");
        MyApplication app = MyApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put("a", "1");
        values.put("b", "2");
        // get() blocks until the task ends, so the address fields are set before the checks.
        new NetworkTask("5", values, app).execute().get();
        http.stop(0);
        // The ContentValues arrive as a form-encoded body.
        assertEquals("a=1&b=2", Loopback.lookupBody);
        // The reply "1:host:port", here URL-encoded after a blank line, yields the host and the
        // port.
        assertEquals("127.0.0.1", app.m_strServerIP);
        assertEquals(4321, app.m_nServerPort);

        // "0": no such room, so no address
        http = Loopback.lookup("0");
        new NetworkTask("6", null, app).execute().get();
        http.stop(0);
        assertEquals("", app.m_strServerIP);
        assertEquals(0, app.m_nServerPort);
    }
}
