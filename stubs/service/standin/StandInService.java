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

    /** The verification code last sent by "SMS" to the account with this email, or null. */
    public String verificationCode(String email) {
        synchronized (state) {
            State.Principal p = state.accounts.get(email.toLowerCase(java.util.Locale.ROOT));
            return p == null ? null : p.validationCode;
        }
    }

    /** The registration status of the account with this email (2 code, 3 profile, 999 done), or 0 if none. */
    public int registrationStatus(String email) {
        synchronized (state) {
            State.Principal p = state.accounts.get(email.toLowerCase(java.util.Locale.ROOT));
            return p == null ? 0 : p.status;
        }
    }

    /** The password reset code last sent for this email, or null. */
    public String resetCode(String email) {
        synchronized (state) {
            String code = null;
            for (String[] r : state.resets.values()) if (r[0].equalsIgnoreCase(email)) code = r[1];
            return code;
        }
    }

    /** A registered account at the given registration status (999: done, 4: languages to choose), for tests. */
    public void addAccount(String email, String password, String name, String phone, int status) {
        synchronized (state) {
            State.Principal p = new State.Principal(state.next(), false);
            p.email = email.toLowerCase(java.util.Locale.ROOT); p.password = password; p.name = name; p.phone = phone;
            p.regionId = 222; p.status = status;
            p.languages.put(1, 1); // registration ends with a language skill: English, native
            state.accounts.put(p.email, p);
        }
    }

    /** What the service holds for the account with this email (Name, Password, ImageData, ImageType, Languages id → proficiency, SystemLanguageId), or null. */
    public java.util.Map<String, Object> account(String email) {
        synchronized (state) {
            State.Principal p = state.accounts.get(email.toLowerCase(java.util.Locale.ROOT));
            return p == null ? null : Json.obj("Name", p.name, "Password", p.password, "ImageData", p.imageData, "ImageType", p.imageType,
                    "Languages", new java.util.LinkedHashMap<>(p.languages), "SystemLanguageId", p.sysLang);
        }
    }

    /** The scores (question id to score) given when the human translation of this text was rated, or null. */
    public java.util.Map<Integer, Long> translationRating(String text) {
        synchronized (state) {
            for (State.Block b : state.blocks.values()) if (b.dptStatus != null && b.text.equals(text)) return b.answers;
            return null;
        }
    }

    /** How long the stand-in human translator takes to answer a block from now on (3000 ms at start). */
    public void translatorDelay(long millis) {
        synchronized (state) {
            state.translatorDelay = millis;
        }
    }

    /** How long after a request the first interpreter accepts it from now on (2000 ms at start; the next ones at two and three times). */
    public void offerDelay(long millis) {
        synchronized (state) {
            state.offerDelay = millis;
        }
    }

    /** The last interpreter request (State, NeedLang, Situation, Calls: call events and the finish report, Answers: ratings), or null. */
    public java.util.Map<String, Object> lastRequest() {
        synchronized (state) {
            State.Request r = null;
            for (State.Request q : state.requests.values()) r = q;
            return r == null ? null : Json.obj("State", r.state, "NeedLang", r.needLang, "Situation", r.situation,
                    "Calls", new java.util.ArrayList<>(r.calls), "Answers", r.answers);
        }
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
