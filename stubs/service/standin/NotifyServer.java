// Stand-in for the notification server the app's NotificationService connects to (TCP port 50002):
// a device sends {"DeviceType","DeviceToken"} first (its messages have no line ends); the server answers "OK", answers
// "Ping" with "OK", and pushes {"Id","Msg","AdditionalInfo"} lines that the service's state produces.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class NotifyServer {
    static final int PORT = 50002;
    private final State state;
    private ServerSocket server;
    /** Connected devices by the DeviceToken they announced. */
    private final Map<String, PrintWriter> devices = new ConcurrentHashMap<>();
    private final List<Socket> open = new CopyOnWriteArrayList<>();

    NotifyServer(State state) {
        this.state = state;
        state.notifier = this;
    }

    void start() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        } catch (Exception e) {
            System.err.println("stand-in notification server: port " + PORT + " unavailable: " + e);
            server = null;
            return;
        }
        Thread t = new Thread(this::acceptLoop, "standin-notify");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try { if (server != null) server.close(); } catch (Exception ignored) { }
        for (Socket s : open) try { s.close(); } catch (Exception ignored) { }
        devices.clear();
    }

    private void acceptLoop() {
        while (server != null && !server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "standin-notify-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        String device = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            String line;
            while ((line = next(in)) != null) {
                if (line.startsWith("{")) {
                    Object m;
                    try { m = Json.parse(line); } catch (RuntimeException e) { send(out, "Failed"); continue; }
                    String token = Json.str(m, "DeviceToken");
                    if (token == null) { send(out, "Failed"); continue; }
                    device = token;
                    devices.put(token, out);
                    send(out, "OK");
                    for (String queued : state.takeQueued(token)) send(out, queued);
                } else if (line.equalsIgnoreCase("Ping")) {
                    send(out, "OK");
                }
                // "OK" and "Failed" are the device's acknowledgements of a pushed message
            }
        } catch (Exception ignored) {
        } finally {
            if (device != null) devices.remove(device);
            open.remove(s);
            try { s.close(); } catch (Exception ignored) { }
        }
    }

    /** The device writes its messages without line ends: the next JSON object or word (OK, Failed, Ping), or null at the end. */
    private static String next(BufferedReader in) throws java.io.IOException {
        StringBuilder b = new StringBuilder();
        int depth = 0;
        boolean quoted = false, escaped = false;
        for (int c; (c = in.read()) != -1; ) {
            if (b.length() == 0 && Character.isWhitespace(c)) continue;
            b.append((char) c);
            if (b.charAt(0) != '{') {
                String w = b.toString();
                if (w.equalsIgnoreCase("OK") || w.equalsIgnoreCase("Failed") || w.equalsIgnoreCase("Ping")) return w;
                if (w.length() > 6 || Character.isWhitespace(c)) b.setLength(0);
                continue;
            }
            if (escaped) escaped = false;
            else if (quoted) { if (c == '\\') escaped = true; else if (c == '"') quoted = false; }
            else if (c == '"') quoted = true;
            else if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return b.toString();
        }
        return null;
    }

    private static void send(PrintWriter out, String line) {
        synchronized (out) { out.println(line); }
    }

    /** Pushes a message line to the device; false when the device is not connected. */
    boolean push(String deviceToken, String line) {
        PrintWriter out = deviceToken == null ? null : devices.get(deviceToken);
        if (out == null) return false;
        send(out, line);
        return true;
    }
}
