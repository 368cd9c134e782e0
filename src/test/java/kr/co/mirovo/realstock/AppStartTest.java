/*
 * Two smoke tests. The first checks that creating the application registers the notification
 * channel and binds the main service. The second checks that the broadcast layout's generated
 * binding has every view field set.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import kr.co.mirovo.realstock.databinding.ActivityBroadcastBinding;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.service.MainService_Interface;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationMakesChannelAndBindsService() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Runs posted main-looper work, such as the service connection callback, before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        // The service field is private, so reflection reads it; a non-null value means the binding
        // completed.
        Field f = MainService_Interface.class.getDeclaredField("m_MainService");
        f.setAccessible(true);
        assertNotNull(f.get(app.getMainServiceInterface()));
    }

    @Test
    public void broadcastScreenBindsEveryView() throws Exception {
        // Set before the screen is built, so the title shown at creation carries it.
        MyApplication.getInstance().m_Notice = "notice";
        ActivityController<broadcastMain> c = Robolectric.buildActivity(broadcastMain.class).setup();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // The content frame's first child is the layout root that the binding was made for.
        ActivityBroadcastBinding binding = DataBindingUtil.getBinding(content.getChildAt(0));
        // getFields lists only public fields, so every public view the binding exposes is checked,
        // and the field name labels any failure.
        for (Field view : ActivityBroadcastBinding.class.getFields()) {
            if (View.class.isAssignableFrom(view.getType())) assertNotNull(view.getName(), view.get(binding));
        }
        assertEquals("notice", binding.menuBarTextView.getText().toString());
        c.pause().stop().destroy();
    }
}
