/*
 * Drives the app end to end under Robolectric, running the main looper by hand because Robolectric
 * holds posted work until idled. It fills the launcher and polls until the broadcast intent
 * appears, then builds that screen from the intent. It then polls the title, the chat adapter and
 * the draw view's two bitmaps, printing only what changed.
 */
package kr.co.mirovo.realstock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.BroadcastDrawView;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;
import kr.co.mirovo.realstock.ui.activities.loginMain;

/**
 * The app's start in its host, not a test: Robolectric runs the launcher against the lookup
 * server, fills in the form, presses watch and keeps the broadcast screen running, printing what
 * it shows. Run by the README's command; the values come from -Droom, -Dname, -Did, -Dlevel,
 * -Dseconds and -Dlookup;
 * -Dcamera=true presses the camera button once, three seconds in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static void show(String s) {
        System.out.println("[app] " + s);
    }

    @Test
    public void run() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The lookup address preference, with a local default when -Dlookup is not given.
        app.SetPreferences("strLookupUrl", System.getProperty("lookup", "http://127.0.0.1:8088"));
        // Runs work posted to the main looper during application start-up before the launcher is
        // built.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<loginMain> login = Robolectric.buildActivity(loginMain.class).setup();
        ((EditText) login.get().findViewById(R.id.editMemID)).setText(System.getProperty("id", "viewer"));
        ((EditText) login.get().findViewById(R.id.editMemName)).setText(System.getProperty("name", "viewer"));
        ((EditText) login.get().findViewById(R.id.editUserLevel)).setText(System.getProperty("level", "4"));
        ((EditText) login.get().findViewById(R.id.editRoomCode)).setText(System.getProperty("room", "1234"));
        login.get().findViewById(R.id.watchBtn).performClick();
        show("watch pressed");

        // One deadline for both waits below: -Dseconds, 60 by default, counted from the press of
        // watch.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "60"));
        Intent next = null;
        // The lookup's completion starts the broadcast on the main looper, so the looper is idled
        // on every turn of this poll.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login.get()).getNextStartedActivity();
            Thread.sleep(50);
        }
        // The lookup never completed before the deadline, so there is no screen to watch.
        if (next == null) {
            show("no broadcast opened");
            return;
        }
        // Robolectric records started activities instead of launching them, so the screen is built
        // from the captured intent.
        ActivityController<broadcastMain> screen = Robolectric.buildActivity(broadcastMain.class, next).setup();
        broadcastMain a = screen.get();
        // Fires the surface callbacks, so the draw view starts drawing and the bitmaps read below
        // can fill in.
        BroadcastDrawView view = Loopback.drawView(a);
        show("broadcast opened");

        TextView title = a.findViewById(R.id.menuBarTextView);
        ListView list = a.findViewById(R.id.chatList);
        // Last printed values, starting empty; a line is printed only when the current value
        // differs.
        String notice = "", picture = "", camera = "";
        int rows = 0;
        // Three seconds after the screen opens when -Dcamera=true; otherwise never, since the
        // clock never passes Long.MAX_VALUE.
        long cameraAt = (Boolean.getBoolean("camera") ? System.currentTimeMillis() + 3000 : Long.MAX_VALUE);
        while (System.currentTimeMillis() < end && !a.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > cameraAt) {     // once the channels are up
                a.findViewById(R.id.broadCam).performClick();
                // Reset so the camera button is pressed only once.
                cameraAt = Long.MAX_VALUE;
            }
            if (!notice.equals(title.getText().toString())) {
                notice = title.getText().toString();
                show("notice: " + notice);
            }
            // rows keeps its value across turns, so each chat row is printed once, in arrival
            // order.
            for (; rows < list.getAdapter().getCount(); rows++) {
                View row = list.getAdapter().getView(rows, null, list);
                show("chat: " + ((TextView) row.findViewById(R.id.nameTextView)).getText()
                        + ((TextView) row.findViewById(R.id.messageTextView)).getText()
                        + "  " + ((TextView) row.findViewById(R.id.timeTextView)).getText());
            }
            // Size as WxH, or empty while there is no bitmap; a 640 by 480 bitmap prints "screen
            // picture: 640x480".
            String now = (view.m_bmp == null ? "" : view.m_bmp.getWidth() + "x" + view.m_bmp.getHeight());
            if (!picture.equals(now)) show("screen picture: " + (picture = now));
            now = (view.m_bmp_cam == null ? "" : view.m_bmp_cam.getWidth() + "x" + view.m_bmp_cam.getHeight());
            if (!camera.equals(now)) show("camera picture: " + (camera = now));
            Thread.sleep(100);
        }
        // A finishing activity means the screen closed itself; otherwise the deadline ended the
        // loop.
        show(a.isFinishing() ? "broadcast closed" : "time is up");
        // Stops the draw view's drawing thread before the activity is torn down.
        Loopback.surfaceGone(view);
        screen.pause().stop().destroy();
        // Runs the teardown work that the lifecycle calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
