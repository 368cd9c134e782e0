/*
 * Stand-in for the broadcast's servers, which can't be had here: a small working replacement on
 * 127.0.0.1 only, written from the app's own packets (header: 2-byte check, command, body length
 * and serial, little-endian). One program holds
 *   - the HTTP room lookup: android_service.aspx?type=GETMESSENGER_CODE&code=N answers
 *     "1:127.0.0.1:MAINPORT" for its room and "0" for any other;
 *   - the main server: 2879 login -> 2880, 2882 register -> 2884 viewer list, 1957 title and the
 *     two channel servers (3881), 1968 chat relayed to every viewer;
 *   - the screen channel (3879, 1941/1942 show/hide) and the sound channel (3879, 1969 camera);
 *   - a console on standard input: title, chat, end, image, sound, cam (type "help").
 *
 * Run: java stubs/StandIn.java [room] [httpPort] [mainPort] [screenPort] [soundPort]
 */

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandIn {
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    static final int CHUNK = 4000;          // image chunk size (Packets.PACKET_SIZE_IMAGE)
    static final int PCM_CHUNK = 1104;      // about 50 ms of 16-bit mono sound at 11050 Hz

    static String room = "1234";
    static int httpPort = 8088, mainPort = 9001, screenPort = 9002, soundPort = 9003;
    static String title = "방송 공지";
    static int frameNumber = 0;

    static final List<Peer> viewers = new CopyOnWriteArrayList<>();
    static final List<Peer> screens = new CopyOnWriteArrayList<>();
    static final List<Peer> sounds = new CopyOnWriteArrayList<>();

    /** One connection: a viewer on the main server, or on a channel. */
    static class Peer {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        String name = "", mac = "";
        int level;
        boolean hidden, camera;
        int check, command, serial;
        byte[] body;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        /** Reads the next packet into check, command, serial and body. */
        void read() throws IOException {
            byte[] h = new byte[8];
            in.readFully(h);
            check = u16(h, 0);
            command = u16(h, 2);
            serial = u16(h, 6);
            body = new byte[u16(h, 4)];
            in.readFully(body);
        }

        synchronized void send(int check, int command, int serial, byte[] body) {
            try {
                out.write(bytes(short16(check), short16(command), short16(body.length), short16(serial), body));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            viewers.remove(this);
            screens.remove(this);
            sounds.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) room = args[0];
        if (args.length > 1) httpPort = Integer.parseInt(args[1]);
        if (args.length > 2) mainPort = Integer.parseInt(args[2]);
        if (args.length > 3) screenPort = Integer.parseInt(args[3]);
        if (args.length > 4) soundPort = Integer.parseInt(args[4]);

        HttpServer http = HttpServer.create(new InetSocketAddress(LOCAL, httpPort), 0);
        http.createContext("/android_service.aspx", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String code = "";
            for (String pair : (query == null ? "" : query).split("&")) {
                if (pair.startsWith("code=")) code = pair.substring(5);
            }
            byte[] answer = (room.equals(code) ? "1:127.0.0.1:" + mainPort : "0").getBytes();
            log("lookup code=" + code + " -> " + new String(answer));
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();

        listen(mainPort, StandIn::mainServer);
        listen(screenPort, p -> channel(p, screens));
        listen(soundPort, p -> channel(p, sounds));
        log("room " + room + ": lookup http://127.0.0.1:" + httpPort + ", main " + mainPort
                + ", screen " + screenPort + ", sound " + soundPort + "; type help");
        console();
    }

    interface Handler {
        void serve(Peer peer) throws IOException;
    }

    static void listen(int port, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, LOCAL);
        new Thread(() -> {
            while (true) {
                try {
                    Peer peer = new Peer(server.accept());
                    new Thread(() -> {
                        try {
                            handler.serve(peer);
                        } catch (IOException e) {
                            log("port " + port + ": " + (peer.name.isEmpty() ? "peer" : peer.name) + " left");
                        }
                        peer.close();
                    }).start();
                } catch (IOException e) {
                    log("port " + port + ": " + e);
                }
            }
        }).start();
    }

    /** The main server: login, register, chat relay. */
    static void mainServer(Peer p) throws IOException {
        while (true) {
            p.read();
            switch (p.command) {
                case 2879: {    // ID(50) password(50) type(8); the password is the room code
                    p.name = text(p.body, 0, 50);
                    boolean ok = room.equals(text(p.body, 50, 50));
                    log("login " + p.name + (ok ? " ok" : " refused"));
                    p.send(0, 2880, 1, bytes(field(String.valueOf(viewers.size() + 1), 10), field(p.name, 10),
                            field("V", 3), new byte[] {(byte) (ok ? 0 : 1)}));
                    break;
                }
                case 2882: {    // MAC(17) host name(20) public IP(16) private IP(16) port(2) reserved(1); serial = level
                    p.mac = text(p.body, 0, 17);
                    p.name = text(p.body, 17, 20);
                    p.level = p.serial;
                    viewers.add(p);
                    log("viewer " + p.name + " level " + p.level + " device " + p.mac);
                    for (Peer v : viewers) {
                        if (v == p) {
                            for (Peer u : viewers) p.send(0, 2884, u.level, userInfo(u));
                        } else {
                            v.send(0, 2884, p.level, userInfo(p));
                        }
                    }
                    p.send(0, 1957, 0, field(title, 256));
                    p.send(0, 3881, 2, channelInfo(screenPort));
                    p.send(0, 3881, 1, channelInfo(soundPort));
                    break;
                }
                case 1968:      // chat: relayed to every viewer as it came
                    log("chat " + p.name);
                    for (Peer v : viewers) v.send(p.check, 1968, p.serial, p.body);
                    break;
                default:
                    log("main: command " + p.command + " from " + p.name);
            }
        }
    }

    /** A channel (screen or sound): 3879 joins it; 1942/1941 hide and show; 1969 turns the camera on and off. */
    static void channel(Peer p, List<Peer> list) throws IOException {
        String kind = (list == screens ? "screen" : "sound");
        while (true) {
            p.read();
            switch (p.command) {
                case 3879:      // device id(12), room number(4)
                    p.mac = text(p.body, 0, 12);
                    log(kind + " channel: device " + p.mac + " room " + int32(p.body, 12));
                    list.add(p);
                    break;
                case 1942:
                    p.hidden = true;
                    log(kind + " channel: " + p.mac + " hides the screen");
                    break;
                case 1941:
                    p.hidden = false;
                    log(kind + " channel: " + p.mac + " shows the screen");
                    break;
                case 1969:
                    p.camera = !p.camera;
                    log(kind + " channel: " + p.mac + " camera " + (p.camera ? "on" : "off"));
                    break;
                default:
                    log(kind + " channel: command " + p.command);
            }
        }
    }

    static void console() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "title":
                        title = line.trim().substring(5).trim();
                        for (Peer v : viewers) v.send(0, 1957, 0, field(title, 256));
                        break;
                    case "chat": {
                        byte[] name = words[1].getBytes(EUC_KR), text = words[2].getBytes(EUC_KR);
                        LocalTime now = LocalTime.now();
                        for (Peer v : viewers) {
                            v.send(now.getHour() * 100 + now.getMinute(), 1968, 0,
                                    bytes(new byte[] {0, 0, 0, (byte) name.length}, name, new byte[] {(byte) text.length}, text));
                        }
                        break;
                    }
                    case "end":
                        for (Peer v : viewers) v.send(0, 1956, 0, new byte[0]);
                        break;
                    case "image":
                        sendImage(new File(words[1]));
                        break;
                    case "sound": {
                        byte[] pcm = Files.readAllBytes(new File(words[1]).toPath());
                        new Thread(() -> sendSound(pcm)).start();
                        break;
                    }
                    case "cam": {
                        byte[] jpeg = Files.readAllBytes(new File(words[1]).toPath());
                        for (Peer s : sounds) {
                            if (s.camera) s.send(0, 1969, 0, jpeg);
                        }
                        break;
                    }
                    default:
                        log("commands: title TEXT | chat NAME TEXT | end | image FILE (PNG/JPEG) | sound FILE (raw 16-bit mono PCM, 11050 Hz) | cam FILE (JPEG)");
                }
            } catch (Exception e) {
                log(line + ": " + e);
            }
        }
        Thread.currentThread().join();      // no console: keep serving
    }

    /** Sends a picture as one tile of a frame: 1891 info, then 1892 chunks of 4000 bytes. */
    static void sendImage(File file) throws IOException {
        byte[] image = Files.readAllBytes(file.toPath());
        java.awt.image.BufferedImage picture = ImageIO.read(file);
        int w = picture.getWidth(), h = picture.getHeight();
        byte[] data = bytes(short16(0), short16(0), short16(w), short16(h), short16(image.length & 0xFFFF),
                int32(image.length), image);
        int number = frameNumber++ & 255;
        byte[] info = bytes(short16(0), short16(0), short16(w), short16(h), int32(data.length),
                new byte[] {(byte) number, (byte) 200, 0, 0});
        for (Peer s : screens) {
            if (s.hidden) continue;
            s.send(0, 1891, 0, info);
            for (int offset = 0; offset < data.length; offset += CHUNK) {
                int len = Math.min(CHUNK, data.length - offset);
                byte[] chunk = new byte[CHUNK];
                System.arraycopy(data, offset, chunk, 0, len);
                s.send(0, 1892, 0, bytes(short16(len), int32(offset), chunk, new byte[] {(byte) number, 0}));
            }
        }
        log("image " + w + "x" + h + " sent to " + screens.size() + " screen(s)");
    }

    /** Sends raw PCM as 1955 chunks, paced at the sound's own speed. */
    static void sendSound(byte[] pcm) {
        for (int offset = 0; offset < pcm.length; offset += PCM_CHUNK) {
            byte[] chunk = new byte[Math.min(PCM_CHUNK, pcm.length - offset)];
            System.arraycopy(pcm, offset, chunk, 0, chunk.length);
            for (Peer s : sounds) s.send(0, 1955, 0, chunk);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        log("sound sent");
    }

    /** 2884: MAC(17) host name(20) public IP(16) private IP(16) level R G. */
    static byte[] userInfo(Peer u) {
        return bytes(field(u.mac, 17), field(u.name, 20), new byte[32], new byte[] {(byte) u.level, 0, 0});
    }

    /** 3881: MAC(17) IP(16) port(4) and 4 reserved bytes. */
    static byte[] channelInfo(int port) {
        return bytes(new byte[17], field("127.0.0.1", 16), int32(port), new byte[4]);
    }

    static byte[] field(String s, int size) {
        byte[] f = new byte[size];
        byte[] b = s.getBytes(EUC_KR);
        System.arraycopy(b, 0, f, 0, Math.min(b.length, size));
        return f;
    }

    static String text(byte[] b, int pos, int size) {
        return new String(b, pos, size, EUC_KR).trim();
    }

    static byte[] short16(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8)};
    }

    static byte[] int32(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static int u16(byte[] b, int pos) {
        return (b[pos] & 255) | (b[pos + 1] & 255) << 8;
    }

    static int int32(byte[] b, int pos) {
        return u16(b, pos) | u16(b, pos + 2) << 16;
    }

    static byte[] bytes(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] part : parts) b.write(part, 0, part.length);
        return b.toByteArray();
    }

    static void log(String s) {
        System.out.println("[stand-in] " + s);
    }
}
