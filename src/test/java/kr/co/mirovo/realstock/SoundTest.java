/*
 * Robolectric tests of the sound channel, which the app connects to after a 3881 with serial 1. A
 * ShadowAudioTrack listener records every buffer the app writes and the format it used. With it,
 * the first test checks that 1955 PCM chunks are held back until enough are waiting and are then
 * played oldest first. The second test drives the camera button, checking the 1969 requests it
 * sends on the channel and that a JPEG sent back as 1969 is decoded into the view's camera bitmap.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.BroadcastDrawView;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

    /**
     * The listener may run on the app's audio-writing thread while the test thread polls, so the
     * list is synchronized.
     */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
    private AudioFormat playedFormat;
    /**
     * Only the latest format is kept, and it is read after two buffers have been written.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        playedFormat = format;
        played.add(data);
    };

    @After
    public void removeListener() {
        // Audio data listeners are held statically by ShadowAudioTrack, so a listener left behind
        // would keep recording during later tests.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /** Joins and connects the sound channel (3881 with serial 1), checking its 3879. */
    private static ActivityController<broadcastMain> joinSound(Loopback main, Loopback channel) throws Exception {
        ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "10");
        channel.sendChannel(main, 1);
        // The hello is the same as on the screen channel: a 12-byte device id, then a 32-bit
        // value.
        Loopback.Packet hello = channel.accept().read(3879);
        assertEquals(MyApplication.getInstance().m_strMacAddress, Loopback.text(hello.body, 0, 12));
        assertEquals(77, Loopback.int32(hello.body, 12));
        return screen;
    }

    @Test
    public void pcmChunksPlayInOrderOnceFifteenWait() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        try (Loopback main = new Loopback(); Loopback channel = new Loopback()) {
            ActivityController<broadcastMain> screen = joinSound(main, channel);
            byte[][] chunks = new byte[16][];
            // Each chunk is filled with its own index, so a played buffer shows which chunk it
            // was.
            for (int i = 0; i < chunks.length; i++) {
                chunks[i] = new byte[1104];
                Arrays.fill(chunks[i], (byte) i);
            }
            for (int i = 0; i < 14; i++) channel.send(0, 1955, 0, chunks[i]);
            // Waiting on the queue size proves all 14 arrived. The sleep then gives playback time
            // to start, and nothing may have been played.
            Loopback.waitFor(() -> MyApplication.getInstance().m_SoundData_Queue.size() == 14);
            Thread.sleep(300);
            assertTrue(played.isEmpty());

            // at 15 waiting, one chunk is played each pass while 15 still wait
            channel.send(0, 1955, 0, chunks[14]);
            // These two make 16 arrivals, and the first two played must be chunks 0 and 1, oldest
            // first.
            channel.send(0, 1955, 0, chunks[15]);
            Loopback.waitFor(() -> played.size() == 2);
            assertTrue(Arrays.equals(chunks[0], played.get(0)));
            assertTrue(Arrays.equals(chunks[1], played.get(1)));
            // At 11050 Hz, 16-bit mono, a 1104-byte chunk is 552 samples, about 50 ms.
            assertEquals(11050, playedFormat.getSampleRate());
            assertEquals(AudioFormat.ENCODING_PCM_16BIT, playedFormat.getEncoding());
            assertEquals(1, playedFormat.getChannelCount());

            // the sound channel closes: the app notices and closes its side
            channel.socket.shutdownOutput();
            assertEquals(-1, channel.socket.getInputStream().read());
            Loopback.leave(screen);
        }
    }

    @Test
    public void cameraButtonRequestsFramesThatAreDrawnAndMovedAndStopped() throws Exception {
        try (Loopback main = new Loopback(); Loopback channel = new Loopback()) {
            ActivityController<broadcastMain> screen = joinSound(main, channel);
            BroadcastDrawView view = Loopback.drawView(screen.get());
            MyApplication app = MyApplication.getInstance();

            // The first press selects bottom left (1) and sends a 1969 request on the sound
            // channel.
            screen.get().findViewById(R.id.broadCam).performClick();
            assertEquals(1, app.m_nCameraView);      // bottom left
            assertEquals(1969, channel.read().command);

            Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GREEN);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // JPEG is lossy, so the wait below checks the center pixel against loose bounds
            // instead of exact green.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            channel.send(0, 1969, 0, jpeg.toByteArray());
            // the camera picture is filled white first, then the frame is drawn on it
            Loopback.waitFor(() -> view.m_bmp_cam != null && Color.red(view.m_bmp_cam.getPixel(16, 12)) < 50
                    && Color.green(view.m_bmp_cam.getPixel(16, 12)) > 200);
            // The camera bitmap takes the size of the JPEG it came from.
            assertEquals(32, view.m_bmp_cam.getWidth());
            assertEquals(24, view.m_bmp_cam.getHeight());

            // Presses cycle through 1, 2 and 0. Moving from 1 to 2 sends nothing, and turning the
            // camera off sends 1969 again.
            screen.get().findViewById(R.id.broadCam).performClick();
            assertEquals(2, app.m_nCameraView);      // bottom right, nothing sent
            screen.get().findViewById(R.id.broadCam).performClick();
            assertEquals(0, app.m_nCameraView);      // off, the request goes again
            assertEquals(1969, channel.read().command);

            Loopback.surfaceGone(view);
            Loopback.leave(screen);
        }
    }
}
