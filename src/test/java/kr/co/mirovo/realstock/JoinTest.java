package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Test
    public void watchLooksUpTheRoomLogsInAndOpensTheBroadcast() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "홍길동", "10");

            // 2879: the member name as ID, the room code as password, type "agent"
            assertEquals(108, main.auth.body.length);
            assertEquals("홍길동", Loopback.text(main.auth.body, 0, 50));
            assertEquals("77", Loopback.text(main.auth.body, 50, 50));
            assertEquals("agent", Loopback.text(main.auth.body, 100, 8));
            // 2882: the 12-character device id, the name as host name, the level as serial
            assertEquals(10, main.register.serial);
            assertEquals(12, Loopback.text(main.register.body, 0, 17).length());
            assertEquals("홍길동", Loopback.text(main.register.body, 17, 20));

            MyApplication app = MyApplication.getInstance();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(shadowOf(nm).getNotification(app.m_nMainNotification_IDX));
            Loopback.leave(screen);
        }
    }
}
