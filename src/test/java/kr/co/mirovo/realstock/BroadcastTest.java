/*
 * Tests the broadcast screen against a Loopback main server. Each test joins room 77 and checks
 * one behaviour: the notice title, the end-of-broadcast packet, the back key's cleanup, the chat
 * list controls or the volume dialog. Each test ends the activity itself. Try-with-resources
 * closes the peer, which also stops the app's main socket.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import kr.co.mirovo.realstock.databinding.ActivityBroadcastBinding;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Looked up from the application, so the checks see the manager the app's notifications go
     * through.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void noticeTitleShowsInTheMenuBar() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            // an unknown command whose body comes in two parts is skipped whole
            OutputStream out = main.socket.getOutputStream();
            byte[] odd = new byte[300];
            Arrays.fill(odd, (byte) 0xFF);
            // A header for command 9999 with an empty body array but an announced length of 300.
            // Only 100 of those bytes follow at first, and the rest after a pause. The notice
            // after them shows only if the app skips exactly 300 bytes across both reads.
            out.write(Loopback.body(0, 0, 9999 & 255, 9999 >> 8, 300 & 255, 300 >> 8, 0, 0));
            out.write(odd, 0, 100);
            out.flush();
            // The pause lets the app read the first 100 bytes on their own before the rest
            // arrives.
            Thread.sleep(300);
            out.write(odd, 100, 200);
            // Command 1957 carries the title as a 256-byte zero-padded field.
            main.send(0, 1957, 0, Loopback.field("오늘의 공지", 256));
            TextView title = screen.get().findViewById(R.id.menuBarTextView);
            Loopback.waitFor(() -> title.getText().toString().equals("오늘의 공지"));
            Loopback.leave(screen);
        }
    }

    @Test
    public void broadcastEndStopsEverythingAndCloses() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            // An empty-bodied 1956 finishes the screen with a toast, removes the watching
            // notification and closes the app's socket.
            main.send(0, 1956, 0, new byte[0]);
            Loopback.waitFor(() -> screen.get().isFinishing());
            assertEquals("방송이 종료되었습니다.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(notifications()).getNotification(MyApplication.getInstance().m_nMainNotification_IDX));
            // read returns -1 at end of stream, which means the app has closed its side of the
            // connection.
            assertEquals(-1, main.socket.getInputStream().read());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void backKeyReleasesWakeLockNotificationAndSockets() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            // Joining takes a wake lock, and the back key must release it.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            screen.get().onBackPressed();
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertNull(shadowOf(notifications()).getNotification(MyApplication.getInstance().m_nMainNotification_IDX));
            assertEquals(-1, main.socket.getInputStream().read());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void chatListControlsHideResizeAndFade() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            broadcastMain a = screen.get();
            View list = a.findViewById(R.id.chatList), up = a.findViewById(R.id.chatListUp), down = a.findViewById(R.id.chatListDown);
            // Screen height, from which the three list heights are derived.
            int h = a.getResources().getDisplayMetrics().heightPixels;

            a.findViewById(R.id.broadChat).performClick();
            assertEquals(View.INVISIBLE, list.getVisibility());
            assertEquals(View.INVISIBLE, a.findViewById(R.id.chatControl).getVisibility());
            assertEquals(View.INVISIBLE, a.findViewById(R.id.chatArea).getVisibility());
            a.findViewById(R.id.broadChat).performClick();
            assertEquals(View.VISIBLE, list.getVisibility());

            // Each chatControl press moves to the next height in this cycle, starting from h /
            // 1.5; with h = 800 the heights are 320, 133 and then 533.
            int[] heights = {(int) (h / 2.5), (h / 3) / 2, (int) (h / 1.5)};
            assertEquals((int) (h / 1.5), list.getHeight());
            for (int expected : heights) {
                a.findViewById(R.id.chatControl).performClick();
                // The new height only shows after layout, so the looper is run until it matches.
                Loopback.waitFor(() -> list.getHeight() == expected);
                // the smallest list offers the up arrow, the others the down arrow
                assertEquals(expected == heights[1] ? View.VISIBLE : View.INVISIBLE, up.getVisibility());
                assertEquals(expected == heights[1] ? View.INVISIBLE : View.VISIBLE, down.getVisibility());
            }

            // 0.9 - 6 x 0.1 comes out just below 0.3 in float, so the list wraps there
            float[] alphas = {0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 1.0f, 0.9f};
            for (float expected : alphas) {
                a.findViewById(R.id.setChatListAlpha).performClick();
                // The 0.01 tolerance absorbs float drift from the repeated 0.1 steps.
                assertEquals(expected, list.getAlpha(), 0.01f);
            }
            Loopback.leave(screen);
        }
    }

    @Test
    public void volumeDialogFollowsAndSetsTheMusicStream() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            AudioManager audio = (AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE);
            // Set before the dialog opens, so the bar must start at 3.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
            screen.get().findViewById(R.id.volumeControl).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            SeekBar bar = dialog.findViewById(R.id.SeekBar_Volumn);
            // The bar spans the music stream's whole range.
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
            assertEquals(3, bar.getProgress());
            // setProgress alone fires the bar's listener, which writes the stream volume; no touch
            // is needed.
            bar.setProgress(5);
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            Loopback.leave(screen);
        }
    }
}
