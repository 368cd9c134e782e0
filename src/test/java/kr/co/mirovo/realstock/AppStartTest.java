package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.service.MainService_Interface;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationMakesChannelAndBindsService() throws Exception {
        MyApplication app = MyApplication.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        Field f = MainService_Interface.class.getDeclaredField("m_MainService");
        f.setAccessible(true);
        assertNotNull(f.get(app.getMainServiceInterface()));
    }

    @Test
    public void broadcastScreenBindsEveryView() {
        MyApplication.getInstance().m_Notice = "notice";
        MyApplication.getInstance().m_strUserLevel = "10";
        ActivityController<broadcastMain> c = Robolectric.buildActivity(broadcastMain.class).setup();
        android.view.View root = c.get().findViewById(R.id.wrap);
        assertNotNull(root);
        android.widget.TextView t = c.get().findViewById(R.id.menuBarTextView);
        assertEquals("notice", t.getText().toString());
        c.pause().stop().destroy();
    }
}
