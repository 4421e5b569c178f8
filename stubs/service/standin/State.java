// Stand-in for the service's data store: accounts, trial devices, tokens, codes, languages,
// requests matched with interpreters, text sessions and blocks, media, orders and transactions,
// held in memory for one run; reference data from catalog.json and interpreters.json, labels
// from the app's own label asset.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class State {
    /** A caller: a trial device or a registered account. */
    static final class Principal {
        final int id;
        final boolean trial;
        String device, email, password, phone, name, country, validationCode, notifyId, imageData, imageType;
        int trialsLeft, regionId, status, sysLang = 1, mtFrom = 1, mtTo = 2, dptFrom = 1, dptTo = 2, mtSession, dptSession, lastRequest;
        final Map<Integer, Integer> languages = new LinkedHashMap<>();
        final List<Map<String, Object>> transactions = new ArrayList<>();
        double balance;
        Principal(int id, boolean trial) { this.id = id; this.trial = trial; }
    }

    /** An interpreter request and the interpreters who accepted it. */
    static final class Request {
        int id, needLang, situation, confirmed, textSession;
        Principal client;
        String info, state = "Waiting";
        final List<Map<String, Object>> offers = new ArrayList<>();
        final List<Object> calls = new ArrayList<>();
        Map<Integer, Long> answers;
        boolean inCall;
    }

    /** A text block: MT (machine), DPT (translator), Text (live chat with the interpreter). */
    static final class Block {
        int id, session, from, to, version, recvdId, redo;
        String kind, text = "", asr, reply, translator, dptStatus, evaluated;
        Principal owner;
        final List<Integer> images = new ArrayList<>(), audio = new ArrayList<>();
        boolean done, failed, cancelled, deleted;
        Map<Integer, Long> answers;
    }

    static final class Session {
        int id, nextBlock, recvd;
        String kind;
        Principal owner;
        Request request;
        final List<Integer> blocks = new ArrayList<>();
    }

    String baseUrl;
    /** How long a stand-in human translator takes to answer a block, in ms. */
    long translatorDelay = 3000;
    /** How long after a request each of the first three interpreters who can help accepts it, in ms: one, two, three times this. */
    long offerDelay = 2000;
    NotifyServer notifier;
    final Map<String, Object> catalog;
    final List<Object> interpreters;
    final List<Object> labels = new ArrayList<>();
    int labelVersion = 8227;
    private int seq = 1000;
    final Map<String, Principal> tokens = new ConcurrentHashMap<>();
    final Map<String, Principal> devices = new LinkedHashMap<>();
    final Map<String, Principal> accounts = new LinkedHashMap<>();
    final Map<String, Principal> notifyIds = new LinkedHashMap<>();
    final Map<Integer, Request> requests = new LinkedHashMap<>();
    final Map<Integer, Block> blocks = new LinkedHashMap<>();
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> media = new LinkedHashMap<>();
    final Map<Integer, String[]> resets = new LinkedHashMap<>(); // id -> {email, code}
    final Map<String, Object> activations = new LinkedHashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Notification lines waiting for a device that is not connected yet. */
    final Map<String, List<String>> queued = new ConcurrentHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-events");
        t.setDaemon(true);
        return t;
    });

    @SuppressWarnings("unchecked")
    State() throws IOException {
        Path data = Paths.get(System.getProperty("stub.data", "stubs/service/standin"));
        catalog = (Map<String, Object>) Json.parse(read(data.resolve("catalog.json")));
        interpreters = (List<Object>) Json.parse(read(data.resolve("interpreters.json")));
        Path asset = Paths.get(System.getProperty("stub.assets", "src/main/assets"), "uielement_api_client_8227.json");
        if (Files.exists(asset)) {
            Object l = Json.parse(read(asset));
            labels.addAll(Json.list(l, "ItemList"));
            labelVersion = (int) Json.num(l, "UIElementVersion", labelVersion);
        } else {
            System.err.println("stand-in service: label asset missing: " + asset);
        }
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    synchronized int next() { return ++seq; }

    static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    // ---- reference data ----

    List<Object> cat(String key) { return Json.list(catalog, key); }

    Object find(String key, long id) {
        for (Object o : cat(key)) if (Json.num(o, "Id", -1) == id) return o;
        return null;
    }

    /** Picks the text for the system language (1 English, 2 Chinese) from a [en, zh] pair. */
    static String tr(Object o, String key, int sysLang) {
        List<Object> l = Json.list(o, key);
        return l.isEmpty() ? Json.str(o, key) : String.valueOf(l.get(sysLang == 2 && l.size() > 1 ? 1 : 0));
    }

    String langCode(int id) { return Json.str(find("Languages", id), "Code"); }

    String langName(int id, int sysLang) {
        Object l = find("Languages", id);
        return l == null ? "#" + id : tr(l, "Name", sysLang);
    }

    int langByCode(String code) {
        for (Object o : cat("Languages")) if (code.equals(Json.str(o, "Code"))) return (int) Json.num(o, "Id", 0);
        return 0;
    }

    Map<String, Object> language(int id, int sysLang) {
        Object l = find("Languages", id);
        Map<String, Object> m = Json.obj("LanguageId", id, "LanguageName", langName(id, sysLang), "LanguageCode", Json.str(l, "Code"),
                "SystemLanguageId", sysLang, "Available", true);
        if (Boolean.TRUE.equals(Json.get(l, "ASR"))) m.put("ASR", true);
        if (Boolean.TRUE.equals(Json.get(l, "IR"))) m.put("IR", true);
        return m;
    }

    /** Language ids of an interpreter: native first, then others, with proficiency ids. */
    Map<Integer, Integer> skills(Object interpreter) {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        for (Object c : Json.list(interpreter, "Native")) m.put(langByCode((String) c), 1);
        for (Object p : Json.list(interpreter, "Other")) {
            List<?> pair = (List<?>) p;
            m.put(langByCode((String) pair.get(0)), ((Number) pair.get(1)).intValue());
        }
        return m;
    }

    /** Interpreters who speak the needed language and, when the client has languages, one of them. */
    List<Object> interpretersFor(int needLang, Principal client) {
        List<Object> out = new ArrayList<>();
        for (Object i : interpreters) {
            Map<Integer, Integer> s = skills(i);
            if (!s.containsKey(needLang)) continue;
            boolean shared = client.languages.isEmpty();
            for (int l : client.languages.keySet()) shared |= l != needLang && s.containsKey(l);
            if (shared) out.add(i);
        }
        out.sort((a, b) -> Double.compare(perf(b), perf(a)));
        return out;
    }

    static double perf(Object interpreter) { return ((Number) Json.get(interpreter, "Performance")).doubleValue(); }

    /** Languages some interpreter speaks, without the client's native languages. */
    List<Integer> serviceLanguages(Principal client) {
        LinkedHashSet<Integer> out = new LinkedHashSet<>();
        for (Object o : cat("Languages")) {
            int id = (int) Json.num(o, "Id", 0);
            if (Integer.valueOf(1).equals(client.languages.get(id))) continue;
            if (!interpretersFor(id, client).isEmpty()) out.add(id);
        }
        return new ArrayList<>(out);
    }

    /** System languages of the catalog; Available when the label data has that language. */
    List<Object> systemLanguages() {
        LinkedHashSet<String> codes = new LinkedHashSet<>();
        for (Object item : labels) codes.add(Json.str(item, "SystemLanguageCode"));
        List<Object> out = new ArrayList<>();
        for (Object s : cat("SystemLanguages"))
            out.add(Json.obj("SystemLanguageId", Json.num(s, "Id", 0), "LanguageName", Json.str(s, "Name"),
                    "LanguageCode", Json.str(s, "Code"), "Available", codes.contains(Json.str(s, "Code"))));
        return out;
    }

    // ---- stand-ins for the people and engines behind the service ----

    String machine(String text, int from, int to) {
        return "[stand-in machine translation " + langCode(from) + "→" + langCode(to) + "] " + text.toUpperCase(Locale.ROOT);
    }

    static String person(String role, String name, String text, String from, String to) {
        return "[stand-in " + role + " " + name + ", " + from + "→" + to + "] " + text.toUpperCase(Locale.ROOT);
    }

    /** What the speech or image reader makes of a stored media object. */
    String readMedia(int mediaId, boolean audio) {
        Map<String, Object> m = media.get(mediaId);
        String data = m == null ? null : Json.str(Json.get(m, audio ? "AudioObject" : "ImageObject"), audio ? "AudioData" : "ImageData");
        int bytes = data == null ? 0 : Base64.getMimeDecoder().decode(data).length;
        return audio ? "[stand-in speech recognition: " + bytes + " bytes of audio]" : "[stand-in image reading: " + bytes + " bytes of image]";
    }

    /** Stores a media object sent by the app under a new id; returns that id. */
    int storeMedia(Object item, boolean audio) {
        int id = next();
        String key = audio ? "AudioObject" : "ImageObject";
        media.put(id, Json.obj(audio ? "TextAudioId" : "TextImageId", id, key, Json.get(item, key)));
        return id;
    }

    /** A plain square PNG of one colour (hex RRGGBB), as Base64: the stand-in for a photo. */
    static String png(String hex, int size) {
        try {
            int rgb = Integer.parseInt(hex, 16);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size); h.writeInt(size); h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }

    // ---- notifications ----

    /** Sends a notification line to the principal's device, or keeps it until the device connects. */
    void push(Principal p, String id, String title, String message) {
        if (p == null || p.notifyId == null || notifier == null) return;
        String line = Json.write(Json.obj("Id", id, "Msg", title, "AdditionalInfo", message));
        if (!notifier.push(p.notifyId, line)) queued.computeIfAbsent(p.notifyId, k -> new ArrayList<>()).add(line);
    }

    synchronized List<String> takeQueued(String device) {
        List<String> l = queued.remove(device);
        return l == null ? new ArrayList<>() : l;
    }

    /** Runs a state change later, under the state's lock. */
    void later(long millis, Runnable r) {
        timer.schedule(() -> { synchronized (this) { r.run(); } }, millis, TimeUnit.MILLISECONDS);
    }
}
