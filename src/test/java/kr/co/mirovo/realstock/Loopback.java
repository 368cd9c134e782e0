package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.BroadcastDrawView;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;
import kr.co.mirovo.realstock.ui.activities.loginMain;

/** A loopback peer that plays one of the broadcast's servers in a test, with the packet form the app uses. */
public class Loopback implements AutoCloseable {
    public static final Charset EUC_KR = Charset.forName("EUC-KR");

    public final ServerSocket server;
    public Socket socket;
    public Packet auth, register;     // what join() read: the app's login (2879) and register (2882)
    private DataInputStream in;
    private OutputStream out;

    public Loopback() throws IOException {
        // Port 0 lets the system pick a free port; the server binds to loopback only, with a
        // backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Accepts the app's connection, running the main looper meanwhile (the app connects from its callbacks). */
    public Loopback accept() throws Exception {
        // accept gives up every 50 ms so waitFor can idle the main looper in between; the app only
        // connects while the looper runs.
        server.setSoTimeout(50);
        waitFor(() -> {
            try {
                socket = server.accept();
                return true;
            } catch (java.net.SocketTimeoutException e) {
                return false;
            }
        });
        // A missing packet fails the read after 10 seconds, so a test cannot hang.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        return this;
    }

    /** One packet: the header's check, command and serial, and the body the header announces. */
    public static class Packet {
        public int check, command, serial;
        public byte[] body;
    }

    public Packet read() throws IOException {
        byte[] h = new byte[8];
        // Eight little-endian bytes: check at 0, command at 2, body length at 4, serial at 6.
        in.readFully(h);
        Packet p = new Packet();
        p.check = u16(h, 0);
        p.command = u16(h, 2);
        p.serial = u16(h, 6);
        p.body = new byte[u16(h, 4)];
        in.readFully(p.body);
        return p;
    }

    /** Reads packets until one of the given command comes. */
    public Packet read(int command) throws IOException {
        Packet p;
        do {
            // Packets of other commands are dropped; a command that never comes ends in the
            // socket's read timeout.
            p = read();
        } while (p.command != command);
        return p;
    }

    public void send(int check, int command, int serial, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Each value must fit in 16 bits, because write keeps only the low byte of each shift; a
        // body over 65535 bytes cannot be announced.
        b.write(check & 255); b.write(check >> 8);
        b.write(command & 255); b.write(command >> 8);
        b.write(body.length & 255); b.write(body.length >> 8);
        b.write(serial & 255); b.write(serial >> 8);
        b.write(body);
        out.write(b.toByteArray());
        out.flush();
    }

    public static int u16(byte[] b, int pos) {
        // The & 255 undoes the byte's sign; for example, 44 and 1 give 300.
        return (b[pos] & 255) | (b[pos + 1] & 255) << 8;
    }

    public static int int32(byte[] b, int pos) {
        // The low 16 bits come first, as in the header fields.
        return u16(b, pos) | u16(b, pos + 2) << 16;
    }

    /** A fixed-size field, zero padded, as the app's packets carry text. */
    public static byte[] field(String s, int size) {
        byte[] f = new byte[size];
        byte[] b = s.getBytes(EUC_KR);
        // Longer text is cut at size bytes, which can split a two-byte EUC-KR character; shorter
        // text is padded with zeros.
        System.arraycopy(b, 0, f, 0, Math.min(b.length, size));
        return f;
    }

    public static String text(byte[] b, int pos, int size) {
        // trim also strips the zero padding, because it drops every character up to ' '.
        return new String(b, pos, size, EUC_KR).trim();
    }

    /** Concatenates byte arrays and single bytes (Integer) into one body. */
    public static byte[] body(Object... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object o : parts) {
            if (o instanceof byte[]) b.write((byte[]) o, 0, ((byte[]) o).length);
            else b.write((Integer) o);
        }
        return b.toByteArray();
    }

    /** 3881: a channel server at this peer (serial 1 is the sound channel). */
    public void sendChannel(Loopback main, int serial) throws IOException {
        // 17 bytes, the 16-byte IP, this peer's port in low and high bytes, then 6 zero bytes; it
        // goes out over the main peer.
        main.send(0, 3881, serial, body(new byte[17], field("127.0.0.1", 16),
                port() & 255, port() >> 8 & 255, 0, 0, new byte[4]));
    }

    /** 1968: a chat line in the new form, with the time HHmm in the header's check field. */
    public void sendChat(int time, int serial, String name, String text, int r, int g, int b) throws IOException {
        byte[] n = name.getBytes(EUC_KR), t = text.getBytes(EUC_KR);
        send(time, 1968, serial, body(r, g, b, n.length, n, t.length, t));
    }

    /** Closes this peer; the app's sockets are stopped too, so no client outlives its test. */
    @Override
    public void close() throws IOException {
        // The app's sockets are stopped before the peer closes, so the app is not left talking to
        // a closed server.
        MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);
        if (socket != null) socket.close();
        server.close();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idled on every pass, because the app posts its results to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The body of the last request the lookup server received. */
    public static String lookupBody;

    /** An HTTP lookup server that answers every room code with this reply; the app's lookup setting points at it. */
    public static HttpServer lookup(String reply) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/android_service.aspx", ex -> {
            // Kept for the test to check, read in the default charset.
            lookupBody = new String(ex.getRequestBody().readAllBytes());
            byte[] r = reply.getBytes();
            // The length is known up front, so the reply is sent with a fixed Content-Length.
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        http.start();
        MyApplication.getInstance().SetPreferences("strLookupUrl", "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    /**
     * Opens room 77 as a user does: the launcher's form and watch button, the lookup and the
     * broadcast screen the launcher opens, up to the app's login (2879), which this peer reads.
     */
    public static ActivityController<broadcastMain> open(Loopback main, String name, String level) throws Exception {
        // The plain reply format: "1", the server's IP and the main peer's port.
        HttpServer http = lookup("1:127.0.0.1:" + main.port());
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<loginMain> login = Robolectric.buildActivity(loginMain.class).setup();
        ((EditText) login.get().findViewById(R.id.editMemID)).setText("id_" + name);
        ((EditText) login.get().findViewById(R.id.editMemName)).setText(name);
        ((EditText) login.get().findViewById(R.id.editUserLevel)).setText(level);
        ((EditText) login.get().findViewById(R.id.editRoomCode)).setText("77");
        login.get().findViewById(R.id.watchBtn).performClick();
        Intent[] next = new Intent[1];
        // An array holds the intent, because the lambda cannot assign to a local variable.
        waitFor(() -> (next[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
        // The lookup is over once the broadcast has started, because it is started from the task's
        // onPostExecute.
        http.stop(0);
        assertEquals(broadcastMain.class.getName(), next[0].getComponent().getClassName());
        ActivityController<broadcastMain> screen = Robolectric.buildActivity(broadcastMain.class, next[0]).setup();
        // The app's connection was started in onPostExecute; accept idles the looper until it
        // arrives.
        main.accept();
        main.auth = main.read(2879);
        return screen;
    }

    /** Opens room 77 and lets the login through (2880), reading the app's register (2882). */
    public static ActivityController<broadcastMain> join(Loopback main, String name, String level) throws Exception {
        ActivityController<broadcastMain> screen = open(main, name, level);
        // 24 bytes: a 10-byte "1", a 10-byte name, a 3-byte "A" and a 0, with serial 1; names over
        // 10 bytes are cut.
        main.send(0, 2880, 1, body(field("1", 10), field(name, 10), field("A", 3), 0));
        main.register = main.read(2882);
        return screen;
    }

    /** The broadcast's draw view, with its surface created as Android does when the view is shown. */
    public static BroadcastDrawView drawView(broadcastMain a) {
        BroadcastDrawView view = (BroadcastDrawView) ((ViewGroup) a.findViewById(R.id.broadLayout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // surfaceCreated is called on each registered callback by hand, which starts the drawing
        // as a shown view would.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return view;
    }

    /** The draw view's surface goes, as when the view is hidden: its drawing thread stops. */
    public static void surfaceGone(BroadcastDrawView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }

    /** Leaves the broadcast screen as the back key does, which stops every socket. */
    public static void leave(ActivityController<broadcastMain> screen) {
        screen.pause().stop().destroy();
        // Runs the work posted while the screen was torn down.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
