/*
 * Robolectric tests of the broadcast viewer's screen side. They run with native graphics, so
 * Bitmap pixels and PNG encoding and decoding are real. Each test opens broadcastMain through a
 * Loopback that answers as the main server, and the first two also accept a screen channel on a
 * second Loopback and trade packets with the app over it. The helpers tile and sendFrame build
 * frame bytes the way the channel sends them. The first test checks where decoded tiles land in
 * the view's bitmap, the second the hide and show commands sent as the activity stops and
 * restarts, and the third feeds synthetic touches to check screen modes, panning and zoom, reading
 * private view fields through get.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.BroadcastDrawView;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {

    /**
     * Reads a private field of BroadcastDrawView by name. getDeclaredField sees only fields
     * declared on that class itself, so renaming one there makes these tests throw
     * NoSuchFieldException. Int fields come back boxed as Integer for assertEquals.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = BroadcastDrawView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * PNG is lossless and ignores the quality argument, so decoded tile pixels can be compared
     * exactly with the source bitmap.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
        return b.toByteArray();
    }

    /** One tile of a frame: x, y, width, height, size, length, then the image bytes. */
    private static byte[] tile(int x, int y, Bitmap bitmap) {
        // Multi-byte fields go low byte first. For a 64 by 64 tile at (30, 20) whose PNG is 1000
        // bytes, the header is 30,0 20,0 64,0 64,0, then size 232,3 and length 232,3,0,0.
        byte[] image = png(bitmap);
        int w = bitmap.getWidth(), h = bitmap.getHeight(), n = image.length;
        return Loopback.body(x & 255, x >> 8, y & 255, y >> 8, w & 255, w >> 8, h & 255, h >> 8, n & 255, n >> 8 & 255,
                n & 255, n >> 8 & 255, n >> 16 & 255, n >>> 24, image);
    }

    /** Sends a frame as the screen channel does: 1891 info, then 1892 chunks of 4000 bytes. */
    private static void sendFrame(Loopback screen, int number, int bEnd, int width, int height, byte[] data) throws Exception {
        // The 1891 body is four zero bytes, then width and height as 16-bit values, the total
        // frame length as 32 bits, and finally the frame number, bEnd and two zero bytes. The same
        // number also goes on every 1892 chunk of that frame.
        int n = data.length;
        screen.send(0, 1891, 0, Loopback.body(0, 0, 0, 0, width & 255, width >> 8, height & 255, height >> 8,
                n & 255, n >> 8 & 255, n >> 16 & 255, n >>> 24, number, bEnd, 0, 0));
        // A 9000-byte frame goes as three chunks at offsets 0, 4000 and 8000, with lengths 4000,
        // 4000 and 1000.
        for (int offset = 0; offset < n; offset += 4000) {
            int len = Math.min(4000, n - offset);
            // Every chunk carries a full 4000-byte array, zero-padded past len, so only len tells
            // how many of its bytes belong to the frame.
            byte[] chunk = new byte[4000];
            System.arraycopy(data, offset, chunk, 0, len);
            screen.send(0, 1892, 0, Loopback.body(len & 255, len >> 8, offset & 255, offset >> 8 & 255,
                    offset >> 16 & 255, offset >>> 24, chunk, number, 0));
        }
    }

    @Test
    public void screenFramesAreJoinedDecodedAndDrawnAtTheirTiles() throws Exception {
        // main answers as the main server the app joins; channel is the screen channel server the
        // app is then pointed to.
        try (Loopback main = new Loopback(); Loopback channel = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            BroadcastDrawView view = Loopback.drawView(screen.get());

            // Serial 2 picks the screen channel (SoundTest uses 1 for sound), and accept waits for
            // the app to connect.
            channel.sendChannel(main, 2);
            channel.accept();
            // The app's first channel packet, 3879, holds its device id in the first 12 bytes and
            // a 32-bit value at byte 12.
            Loopback.Packet hello = channel.read(3879);
            assertEquals(MyApplication.getInstance().m_strMacAddress, Loopback.text(hello.body, 0, 12));
            assertEquals(77, Loopback.int32(hello.body, 12));

            // a red tile and a tile of noise, which makes the frame several chunks long
            Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            // Every noise pixel is fully opaque, so the PNG round trip keeps each color exact, and
            // the fixed seed gives the same noise on every run.
            Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Random random = new Random(7);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
            // The two tiles go back to back. Red covers (0..3, 0..3) and noise covers (30..93,
            // 20..83) of a 100 by 90 frame numbered 5 with bEnd 200.
            byte[] frame = Loopback.body(tile(0, 0, red), tile(30, 20, noise));
            sendFrame(channel, 5, 200, 100, 90, frame);

            // The wait is on the far corner of the last tile: noise (63, 63) lands at (30+63,
            // 20+63). So the whole frame has been decoded and drawn before the checks run.
            Loopback.waitFor(() -> view.m_bmp != null && view.m_bmp.getPixel(93, 83) == noise.getPixel(63, 63));
            assertEquals(100, view.m_bmp.getWidth());
            assertEquals(90, view.m_bmp.getHeight());
            assertEquals(Color.RED, view.m_bmp.getPixel(2, 2));
            // (50, 5) lies above the noise tile and right of the red one, so it shows the white
            // the bitmap holds where no tile was drawn.
            assertEquals(Color.WHITE, view.m_bmp.getPixel(50, 5));
            assertEquals(noise.getPixel(0, 0), view.m_bmp.getPixel(30, 20));
            assertEquals(noise.getPixel(63, 63), view.m_bmp.getPixel(93, 83));

            // only frames with bEnd 200 or 201 are drawn: the blue one is dropped, the green one drawn
            Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            // Frame 6 has bEnd 0 and frame 7 has bEnd 201. Both are 100 by 90, so the bitmap size
            // does not change.
            sendFrame(channel, 6, 0, 100, 90, tile(0, 0, blue));
            Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            green.eraseColor(Color.GREEN);
            sendFrame(channel, 7, 201, 100, 90, tile(50, 50, green));
            Loopback.waitFor(() -> view.m_bmp.getPixel(51, 51) == Color.GREEN);
            // Red still at (2, 2) shows two things. The blue tile, which would cover that pixel,
            // was not drawn, and the green frame painted only its own 4 by 4 tile at (50, 50) over
            // the earlier picture.
            assertEquals(Color.RED, view.m_bmp.getPixel(2, 2));

            // 1937 ends the screen channel
            channel.send(0, 1937, 0, new byte[0]);
            Loopback.waitFor(() -> "Agent Screen 소켓 연결이 끊어졌습니다.".equals(ShadowToast.getTextOfLatestToast()));
            // A read of -1 is end of stream, so the app has closed its side of the channel socket.
            assertEquals(-1, channel.socket.getInputStream().read());
            Loopback.surfaceGone(view);
            Loopback.leave(screen);
        }
    }

    @Test
    public void hiddenScreenAsksTheChannelToStopAndShowingAsksAgain() throws Exception {
        try (Loopback main = new Loopback(); Loopback channel = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            // This flag is set before the channel connects, so the wait below can only pass once
            // the app has connected and cleared it.
            MyApplication.getInstance().m_bScreenOff = true;    // the channel's connect callback clears it
            channel.sendChannel(main, 2);
            channel.accept().read(3879);
            Loopback.waitFor(() -> !MyApplication.getInstance().m_bScreenOff);

            // Each read takes the next packet in arrival order, so the asserts also fix the order:
            // 1942 on stop, then 1941 and 1935 on restart.
            screen.pause().stop();
            assertEquals(1942, channel.read().command);
            screen.restart().start().resume();
            assertEquals(1941, channel.read().command);
            assertEquals(1935, channel.read().command);

            // the screen channel closes: the app notices and closes its side
            channel.socket.shutdownOutput();
            assertEquals(-1, channel.socket.getInputStream().read());
            Loopback.leave(screen);
        }
    }

    /**
     * Builds one event from x, y pairs, one pointer per pair with ids 0, 1 and so on; an odd last
     * value is dropped. Down time and event time are both time. Meta state, button state, device,
     * edge flags, source and flags are all 0, with precision 1.
     */
    private static MotionEvent event(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two taps at (50, 50), each lasting 50 ms, with the second starting 150 ms after the first.
     */
    private static void doubleTap(BroadcastDrawView view, long t) {
        view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 50, 50));
        view.onTouchEvent(event(t + 50, MotionEvent.ACTION_UP, 50, 50));
        view.onTouchEvent(event(t + 150, MotionEvent.ACTION_DOWN, 50, 50));
        view.onTouchEvent(event(t + 200, MotionEvent.ACTION_UP, 50, 50));
    }

    @Test
    public void doubleTapCyclesScreenTypesDragPansAndSpreadZooms() throws Exception {
        // Only the main Loopback is used, because touch handling needs no channel and the bitmap
        // is set by hand instead of from a frame.
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
            BroadcastDrawView view = Loopback.drawView(screen.get());
            // Event times start from the real uptime and move on a second after each double tap,
            // so each pair stands apart from the next.
            long t = SystemClock.uptimeMillis();
            doubleTap(view, t);        // before the first frame: nothing to fit, nothing changes
            t += 1000;
            // The state stays at 1 because m_bmp is still null.
            assertEquals(1, get(view, "mScreenState"));
            // A 160 by 90 bitmap sets the aspect that the ratio mode must keep.
            view.m_bmp = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            int menuBar = MyApplication.getInstance().m_MenuBarHeight;

            // Starting from 1, each double tap steps to the next state in this order and wraps
            // back to 1.
            int[] states = {3, 2, 1};     // ratio, full, original
            for (int state : states) {
                doubleTap(view, t);
                t += 1000;
                assertEquals(state, get(view, "mScreenState"));
                if (state == 3) {
                    assertEquals(view.getWidth(), get(view, "mWidth"));
                    // Ratio mode fits the width and scales the height by 90/160 with integer
                    // division, so a 480-wide view gives 270.
                    assertEquals(view.getWidth() * 90 / 160, get(view, "mHeight"));
                } else if (state == 2) {
                    assertEquals(view.getWidth(), get(view, "mWidth"));
                    // Full mode fills the view except for the menu bar's height.
                    assertEquals(view.getHeight() - menuBar, get(view, "mHeight"));
                }
            }
            // Back in original mode the bitmap shows at its own 160 width, and mX is 0 before the
            // drag.
            assertEquals(160, get(view, "mWidth"));
            assertEquals(0, get(view, "mX"));

            // A one-finger drag from (100, 100) to (130, 120) moves the picture by the same 30 and
            // 20.
            view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100, 100));
            view.onTouchEvent(event(t + 10, MotionEvent.ACTION_MOVE, 130, 120));
            view.onTouchEvent(event(t + 20, MotionEvent.ACTION_UP, 130, 120));
            assertEquals(30, get(view, "mX"));
            assertEquals(20, get(view, "mY"));

            // The second pointer first appears in a MOVE, not a POINTER_DOWN. The gap between the
            // fingers grows from 100 to 200, and mRate becomes 1.1.
            view.onTouchEvent(event(t + 100, MotionEvent.ACTION_DOWN, 100, 100));
            view.onTouchEvent(event(t + 110, MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
            view.onTouchEvent(event(t + 120, MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
            assertEquals(1.1, (double) get(view, "mRate"), 1e-9);

            // the second finger lifts and comes down wider: the new pinch starts from its own gap
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            view.onTouchEvent(event(t + 130, MotionEvent.ACTION_POINTER_UP | second, 50, 100, 250, 100));
            view.onTouchEvent(event(t + 140, MotionEvent.ACTION_POINTER_DOWN | second, 50, 100, 450, 100));
            // This move keeps the 400 gap the new touch began with, so mRate may not move from 1.1
            // here.
            view.onTouchEvent(event(t + 150, MotionEvent.ACTION_MOVE, 50, 100, 450, 100));
            assertEquals(1.1, (double) get(view, "mRate"), 1e-9);
            Loopback.surfaceGone(view);
            Loopback.leave(screen);
        }
    }
}
