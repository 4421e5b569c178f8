// Stand-in for the app's HTTPS service (the "APIurl" server) and its notification socket server:
// an HTTPS server on 127.0.0.1 routing /API/<path> to handlers over in-memory state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInService {
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final NotifyServer notify;
    final State state;
    private final Api api;

    private StandInService() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String store = System.getProperty("stub.keystore");
        if (store == null) throw new IllegalStateException("set -Dstub.keystore to the service's PKCS12 key store");
        try (InputStream in = new FileInputStream(store)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        state = new State();
        notify = new NotifyServer(state);
        api = new Api(this);
    }

    public static StandInService start() throws Exception {
        StandInService s = new StandInService();
        s.notify.start();
        s.server.start();
        s.state.baseUrl = s.apiUrl();
        return s;
    }

    public String apiUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/API/";
    }

    public void stop() {
        server.stop(0);
        notify.stop();
        state.timer.shutdownNow();
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Api.Reply r = api.route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("WEYIToken"), ex.getRequestHeaders().getFirst("WEYITrialToken"),
                    new String(body, StandardCharsets.UTF_8));
            byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Throwable t) {
            try {
                byte[] out = Json.write(Api.err("Stand-in service error", String.valueOf(t))).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }
}
