// Stand-in for the service's HTTP API: routes each /API/<path> the app calls to a handler that
// works on the in-memory State, and serves the support pages the links point at.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Api {
    static final class Reply {
        final int code; final String body; final String type;
        Reply(int code, String body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    /** An error reply, thrown from any handler. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final Reply reply;
        Fail(int code, int id, String description, String info) {
            super(description, null, false, false);
            Map<String, Object> m = err(description, info);
            m.put("Id", id);
            reply = json(code, m);
        }
    }

    /** One request: method, path segments, query, caller and body. */
    private static final class Call {
        String method;
        String[] p;
        Map<String, String> q = new LinkedHashMap<>();
        State.Principal who, trialWho;
        String token;
        Object in;
        int sys() { return who != null ? who.sysLang : 1; }
        String seg(int i) { return i < p.length ? p[i] : ""; }
        int id(int i) {
            try { return Integer.parseInt(seg(i)); } catch (NumberFormatException e) { throw new Fail(400, 6, "Bad id in path", String.join("/", p)); }
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    private final State s;
    private final Random random = new Random();

    Api(StandInService svc) { this.s = svc.state; }

    static Map<String, Object> err(String description, String info) {
        Map<String, Object> m = Json.obj("Description", description);
        if (info != null) m.put("AdditionalInfo", info);
        return m;
    }

    private static Reply json(int code, Object body) { return new Reply(code, Json.write(body), JSON); }
    private static Reply ok(Object body) { return json(200, body); }
    private static Reply ok() { return new Reply(200, "", JSON); }

    Reply route(String method, String rawPath, String query, String token, String trialToken, String body) {
        Call c = new Call();
        c.method = method;
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        if (query != null) for (String kv : query.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) c.q.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        try {
            c.in = Json.parse(body);
        } catch (RuntimeException e) {
            return new Fail(400, 7, "The request body is not JSON", e.getMessage()).reply;
        }
        synchronized (s) {
            try {
                if (path.startsWith("/WEYISupport/")) return page(path.substring(13));
                if (!path.startsWith("/API/")) throw new Fail(404, 4, "Unknown address", path);
                c.p = path.substring(5).split("/");
                c.token = token;
                c.who = token == null ? null : s.tokens.get(token);
                c.trialWho = trialToken == null ? null : s.tokens.get(trialToken);
                switch (c.p[0]) {
                    case "Client": return client(c);
                    case "UIElement": return labels(c);
                    case "SystemLanguage": case "Region": case "CodeList": return codes(c);
                    case "WEYIServer": case "Provider": return notification(c);
                    default: throw unknown(c);
                }
            } catch (Fail f) {
                return f.reply;
            }
        }
    }

    private static Fail unknown(Call c) {
        return new Fail(404, 4, "Unknown endpoint", c.method + " " + String.join("/", c.p));
    }

    private static void need(Call c, String method) {
        if (!c.method.equals(method)) throw new Fail(405, 4, "Method not allowed", c.method + " " + String.join("/", c.p));
    }

    private static State.Principal who(Call c) {
        if (c.who == null) throw new Fail(403, 2, "Login required", "The token is missing, unknown or signed out");
        return c.who;
    }

    private static State.Principal account(Call c) {
        State.Principal p = who(c);
        if (p.trial) throw new Fail(403, 2, "Login required", "This needs a registered account");
        return p;
    }

    private static String text(Call c, String key) {
        String v = Json.str(c.in, key);
        return v == null ? "" : v.trim();
    }

    private Reply client(Call c) {
        if (c.p.length == 1) {
            need(c, "GET");
            State.Principal p = who(c);
            if (p.trial) throw new Fail(400, 3, "No account for this token", "The token belongs to a trial device");
            return ok(clientInfo(p));
        }
        switch (c.p[1]) {
            case "Device": case "WebServerList": case "Trial": case "AppVersion": return start(c);
            case "RegisterAndroid": case "RegisterCancel": case "Register": case "MobileNumber": case "Login": case "LoginFacebook":
            case "Logout": case "PasswordResetRequest": case "PasswordReset": case "Password": return accounts(c);
            case "Name": case "ProfileImageBase64": case "Language": case "LanguageReplace": case "LanguageDelete":
            case "LanguageToSelect": case "LanguageForService": case "FAQURL": case "Link": case "Feedback": return profile(c);
            case "Request": case "RequestCancel": case "Ping": case "TwilioToken": case "TwilioVideoToken": return requests(c);
            case "Text": return textChat(c);
            case "MT": return machine(c);
            case "DPT": case "Live": return translator(c);
            case "Wallet": case "Deposit": case "Transaction": return wallet(c);
            default: throw unknown(c);
        }
    }

    private Map<String, Object> clientInfo(State.Principal p) {
        Object region = s.find("Regions", p.regionId);
        return Json.obj("Id", p.id, "Name", p.name, "Email", p.email, "MobilePhone", p.phone, "RegionId", p.regionId,
                "RegionCode", Json.str(region, "Code"), "RegistrationStatusCodeId", p.status, "StatusCodeId", 1, "Status", "Active",
                "SystemLanguageId", p.sysLang);
    }

    // ---- start: market activation, server list, trial, app version ----

    private Reply start(Call c) {
        switch (c.p[1]) {
            case "Device": {
                need(c, "POST");
                String device = Json.str(c.in, "deviceCode");
                s.activations.put(device == null ? "unknown" : device, Json.obj("MarketCode", Json.str(c.in, "marketCode"),
                        "DeviceTypeId", Json.num(c.in, "deviceTypeId", 0), "On", now()));
                return ok(Json.obj("MarketCode", Json.str(c.in, "marketCode"), "DeviceCode", device, "Activated", true));
            }
            case "WebServerList": {
                need(c, "GET");
                List<Object> countries = new ArrayList<>();
                for (Object r : s.cat("Regions")) countries.add(Json.obj("CountryCode", Json.str(r, "Abbreviation")));
                return ok(Json.obj("ServerList", Json.arr(Json.obj("URL", s.baseUrl, "PersonPreferredCountryList", countries))));
            }
            case "Trial": {
                need(c, "POST");
                String device = Json.str(Json.get(c.in, "AndroidDevice"), "AndroidDeviceToken");
                if (device == null) device = "device-without-id";
                State.Principal p = s.devices.get(device);
                if (p == null) {
                    p = new State.Principal(s.next(), true);
                    p.device = device;
                    p.trialsLeft = (int) Json.num(s.catalog, "TrialCount", 3);
                    // a device that still holds a token from an earlier run keeps it
                    String t = c.token != null && !c.token.trim().isEmpty() && c.who == null ? c.token : State.newToken();
                    s.tokens.put(t, p);
                    s.devices.put(device, p);
                }
                p.sysLang = c.id(2);
                if (Json.str(c.in, "CountryCode") != null) p.country = Json.str(c.in, "CountryCode");
                return ok(Json.obj("AllowedTrialCnt", p.trialsLeft, "Token", tokenOf(p), "LanguageList", clientLanguages(p)));
            }
            default: {
                need(c, "PUT");
                // any device may ask (a signed-out app in trial mode asks before it gets a trial
                // token); a token that is sent must still be valid
                if (c.token != null && !c.token.trim().isEmpty()) who(c);
                String version = text(c, "AppVersion"), min = Json.str(s.catalog, "MinAppVersion");
                boolean old = !version.isEmpty() && compareVersions(version, min) < 0;
                return ok(Json.obj("ForceUpdate", old, "AppVersion", old || version.isEmpty() ? min : version,
                        "AppDownloadLink", s.baseUrl.replace("/API/", "/WEYISupport/") + "Download.html"));
            }
        }
    }

    private String tokenOf(State.Principal p) {
        for (Map.Entry<String, State.Principal> e : s.tokens.entrySet()) if (e.getValue() == p) return e.getKey();
        String t = State.newToken();
        s.tokens.put(t, p);
        return t;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int num(String t) {
        String d = t.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()); }

    // ---- accounts: register, confirm phone, sign in and out, passwords ----

    private Reply accounts(Call c) {
        switch (c.p[1]) {
            case "RegisterAndroid": {
                need(c, "POST");
                String email = text(c, "Email").toLowerCase(Locale.ROOT), password = Json.str(c.in, "Password"), phone = text(c, "MobilePhone");
                int region = (int) Json.num(c.in, "RegionId", 0);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, 10, "Please enter a valid email address", null);
                if (s.accounts.containsKey(email)) throw new Fail(400, 11, "This email address is already registered", null);
                if (password == null || password.length() < 6) throw new Fail(400, 12, "The password needs at least 6 characters", null);
                if (!phone.matches("\\+?[0-9 -]{5,20}")) throw new Fail(400, 13, "Please enter a valid mobile number", null);
                if (s.find("Regions", region) == null) throw new Fail(400, 14, "Unknown region", "RegionId " + region);
                State.Principal p = new State.Principal(s.next(), false);
                p.email = email; p.password = password; p.phone = phone; p.regionId = region; p.status = 2;
                p.sysLang = c.id(2);
                p.country = Json.str(c.in, "CountryCode");
                State.Principal from = c.trialWho != null ? c.trialWho : c.who;
                if (from != null) { p.languages.putAll(from.languages); p.notifyId = from.notifyId; }
                s.accounts.put(email, p);
                String t = State.newToken();
                s.tokens.put(t, p);
                // no code yet: the app sends it with MobileNumber/Validate once the user confirmed the number
                return ok(Json.obj("Token", t, "Id", p.id, "RegistrationStatusCodeId", p.status));
            }
            case "MobileNumber": {
                State.Principal p = account(c);
                if (c.seg(2).equals("Validate")) {
                    need(c, "POST");
                    return ok(Json.obj("ValidationCode", sendCode(p), "MobilePhone", p.phone));
                }
                need(c, "PUT");
                if (p.validationCode == null || !p.validationCode.equals(text(c, "ValidationCode")))
                    throw new Fail(400, 15, "The verification code is not correct", null);
                p.validationCode = null;
                p.status = Math.max(p.status, 3);
                return ok(Json.obj("RegistrationStatusCodeId", p.status));
            }
            case "Register": {
                need(c, "PUT");
                State.Principal p = account(c);
                if (p.status < 3) throw new Fail(400, 16, "Confirm your mobile number first", null);
                p.status = 999;
                return ok(Json.obj("RegistrationStatusCodeId", p.status));
            }
            case "RegisterCancel": {
                need(c, "POST");
                State.Principal p = account(c);
                if (p.status == 999) throw new Fail(400, 17, "The registration is already complete", null);
                s.accounts.remove(p.email);
                s.tokens.values().removeIf(v -> v == p);
                return ok();
            }
            case "Login": case "LoginFacebook": {
                need(c, "POST");
                State.Principal p = s.accounts.get(text(c, "Email").toLowerCase(Locale.ROOT));
                boolean facebook = c.p[1].equals("LoginFacebook");
                if (p == null && facebook) throw new Fail(400, 20, "No account uses this Facebook email yet; please register", null);
                if (p == null || !facebook && !p.password.equals(Json.str(c.in, "Password")))
                    throw new Fail(400, 1, "The email address or the password is not correct", "Check both and try again");
                if (c.who != null && c.who.notifyId != null) p.notifyId = c.who.notifyId;
                p.sysLang = c.id(2);
                // one session per account: signing in again ends the earlier session (its token gets Id 2)
                s.tokens.values().removeIf(v -> v == p);
                String t = State.newToken();
                s.tokens.put(t, p);
                Map<String, Object> r = clientInfo(p);
                r.put("Token", t);
                return ok(r);
            }
            case "Logout": {
                need(c, "POST");
                who(c);
                s.tokens.remove(c.token);
                return ok();
            }
            case "PasswordResetRequest": {
                need(c, "POST");
                State.Principal p = s.accounts.get(text(c, "Email").toLowerCase(Locale.ROOT));
                if (p == null) throw new Fail(400, 5, "No account uses this email address", null);
                int id = s.next();
                String code = code();
                s.resets.put(id, new String[] {p.email, code});
                deliver(p, "Password reset code", "Your password reset code is " + code);
                return ok(Json.obj("PwdResetRequestId", id));
            }
            case "PasswordReset": {
                need(c, "POST");
                String[] r = s.resets.get((int) Json.num(c.in, "PwdResetRequestId", -1));
                if (r == null) throw new Fail(400, 18, "This password reset request is unknown or used", null);
                if (!r[1].equals(text(c, "VerificationCode"))) throw new Fail(400, 15, "The verification code is not correct", null);
                String pwd = Json.str(c.in, "Pwd");
                if (pwd == null || pwd.length() < 6) throw new Fail(400, 12, "The password needs at least 6 characters", null);
                s.accounts.get(r[0]).password = pwd;
                s.resets.remove((int) Json.num(c.in, "PwdResetRequestId", -1));
                return ok();
            }
            default: { // Password
                need(c, "PUT");
                State.Principal p = account(c);
                String pwd = Json.str(c.in, "Content");
                if (pwd == null || pwd.length() < 6) throw new Fail(400, 12, "The password needs at least 6 characters", null);
                p.password = pwd;
                return ok();
            }
        }
    }

    private String code() { return String.format("%04d", random.nextInt(10000)); }

    /** The stand-in for the SMS: the code goes to the device's notification socket and to stderr. */
    private String sendCode(State.Principal p) {
        p.validationCode = code();
        deliver(p, "Verification code", "Your verification code for " + p.phone + " is " + p.validationCode);
        return p.validationCode;
    }

    private void deliver(State.Principal p, String title, String message) {
        System.err.println("stand-in service message to " + p.email + ": " + message);
        s.push(p, "20", title, message);
    }

    // ---- profile, language skills, links, feedback ----

    private List<Object> clientLanguages(State.Principal p) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : p.languages.entrySet())
            out.add(Json.obj("LanguageId", e.getKey(), "LanguageName", s.langName(e.getKey(), p.sysLang),
                    "ProficiencyCodeId", e.getValue(), "Proficiency", State.tr(s.find("Proficiencies", e.getValue()), "Short", p.sysLang)));
        return out;
    }

    private Reply profile(Call c) {
        switch (c.p[1]) {
            case "Name": {
                need(c, "PUT");
                State.Principal p = account(c);
                if (text(c, "Name").isEmpty()) throw new Fail(400, 21, "Please enter a name", null);
                p.name = text(c, "Name");
                if (p.status == 3) p.status = 4;
                return ok(Json.obj("Name", p.name));
            }
            case "ProfileImageBase64": {
                State.Principal p = account(c);
                if (c.method.equals("GET")) {
                    int size = "Y".equals(c.q.get("Thumb")) ? 48 : 192;
                    String data = p.imageData != null ? p.imageData : State.png(String.format("%06X", (p.id * 2654435761L) & 0x7F7F7F), size);
                    return ok(Json.obj("ImageData", data, "MimeType", p.imageData != null ? p.imageType : ".png"));
                }
                need(c, "POST");
                if (text(c, "ImageData").isEmpty()) throw new Fail(400, 22, "No image data", null);
                p.imageData = text(c, "ImageData");
                p.imageType = Json.str(c.in, "MimeType");
                return ok(Json.obj("FileName", Json.str(c.in, "FileName")));
            }
            case "Language": case "LanguageReplace": {
                State.Principal p = who(c);
                if (c.method.equals("GET")) return ok(clientLanguages(p));
                need(c, "PUT");
                int lang = (int) Json.num(c.in, "LanguageId", 0), prof = (int) Json.num(c.in, "ProficiencyCodeId", 0);
                if (s.find("Languages", lang) == null) throw new Fail(400, 23, "Unknown language", "LanguageId " + lang);
                if (s.find("Proficiencies", prof) == null) throw new Fail(400, 24, "Unknown proficiency", "ProficiencyCodeId " + prof);
                if (c.p[1].equals("LanguageReplace")) p.languages.values().removeIf(v -> v == prof);
                p.languages.put(lang, prof);
                return ok(clientLanguages(p));
            }
            case "LanguageDelete": {
                need(c, "POST");
                State.Principal p = who(c);
                if (p.languages.remove((int) Json.num(c.in, "LanguageId", 0)) == null) throw new Fail(400, 25, "This language is not in your skills", null);
                return ok(clientLanguages(p));
            }
            case "LanguageToSelect": {
                need(c, "GET");
                State.Principal p = who(c);
                List<Object> out = new ArrayList<>();
                for (Object l : s.cat("Languages")) {
                    int id = (int) Json.num(l, "Id", 0);
                    if (!p.languages.containsKey(id)) out.add(s.language(id, p.sysLang));
                }
                return ok(out);
            }
            case "LanguageForService": {
                need(c, "POST");
                State.Principal p = who(c);
                if (Json.str(c.in, "CountryCode") != null) p.country = Json.str(c.in, "CountryCode");
                List<Object> out = new ArrayList<>();
                for (int id : s.serviceLanguages(p)) out.add(s.language(id, p.sysLang));
                return out.isEmpty() ? new Reply(200, "null", JSON) : ok(out);
            }
            case "FAQURL": case "Link": {
                need(c, "GET");
                String name = c.p[1].equals("FAQURL") ? "FAQ" : c.seg(2);
                int lang = c.id(3);
                if (!name.equals("FAQ") && !name.equals("Privacy") && !name.equals("Terms")) throw unknown(c);
                return ok(Json.obj("Content", s.baseUrl.replace("/API/", "/WEYISupport/") + name + "_" + lang + ".html"));
            }
            default: { // Feedback
                need(c, "POST");
                State.Principal p = who(c);
                if (text(c, "Content").isEmpty()) throw new Fail(400, 26, "Please write your feedback first", null);
                s.feedback.add(Json.obj("From", p.id, "Content", text(c, "Content"), "On", now()));
                return ok(Json.obj("FeedbackId", s.feedback.size()));
            }
        }
    }

    // ---- labels, code lists, notification ids ----

    private Reply labels(Call c) {
        need(c, "GET");
        if (!c.seg(1).equals("Client") || !c.seg(2).equals("Android")) throw unknown(c);
        c.id(3);
        return ok(Json.obj("UIElementVersion", s.labelVersion, "ItemList", s.labels));
    }

    private Reply codes(Call c) {
        int sys = c.sys();
        List<Object> out = new ArrayList<>();
        if (c.p[0].equals("SystemLanguage")) {
            if (c.p.length == 1) { need(c, "GET"); return ok(s.systemLanguages()); }
            need(c, "POST");
            State.Principal p = who(c);
            for (Object l : s.systemLanguages()) if (Json.num(l, "SystemLanguageId", 0) == c.id(1)) { p.sysLang = c.id(1); return ok(l); }
            throw new Fail(400, 27, "Unknown system language", null);
        }
        need(c, "GET");
        if (c.p[0].equals("Region")) {
            sys = c.id(1);
            int sort = 0;
            for (Object r : s.cat("Regions"))
                out.add(Json.obj("RegionId", Json.num(r, "Id", 0), "RegionCode", Json.str(r, "Code"), "RegionName", State.tr(r, "Name", sys),
                        "Abbreviation", Json.str(r, "Abbreviation"), "SystemLanguageId", sys, "Available", true, "Sort", String.valueOf(++sort)));
            return ok(out);
        }
        boolean prof = c.seg(1).equals("LanguageProficiency");
        if (!prof && !c.seg(1).equals("RequestSituation")) throw unknown(c);
        int sort = 0;
        for (Object o : s.cat(prof ? "Proficiencies" : "Situations"))
            out.add(Json.obj("CodeId", Json.num(o, "Id", 0), "CodeShort", State.tr(o, "Short", sys),
                    "CodeLong", State.tr(o, prof ? "Long" : "Short", sys), "SortOrder", String.valueOf(++sort), "SystemLanguageId", sys, "Available", true));
        return ok(out);
    }

    private Reply notification(Call c) {
        State.Principal p = who(c);
        if (c.p[0].equals("WEYIServer")) {
            need(c, "GET");
            if (!c.seg(1).equals("DeviceToken")) throw unknown(c);
            if (p.notifyId == null) p.notifyId = "N" + s.next() + State.newToken().substring(0, 8);
            s.notifyIds.put(p.notifyId, p);
            return ok(Json.obj("Content", p.notifyId));
        }
        need(c, "POST");
        if (!c.seg(1).equals("Device")) throw unknown(c);
        String id = Json.str(Json.get(c.in, "WEYIDevice"), "WEYIDeviceToken");
        if (id == null || id.isEmpty()) throw new Fail(400, 28, "No device token", null);
        p.notifyId = id;
        s.notifyIds.put(id, p);
        return ok(Json.obj("WEYIDeviceToken", id));
    }

    // ---- interpreter requests, calls and ratings ----

    private State.Request current(State.Principal p) {
        State.Request r = s.requests.get(p.lastRequest);
        if (r == null) throw new Fail(400, 30, "There is no interpreter request", null);
        return r;
    }

    private Object interpreter(State.Request r) {
        for (Map<String, Object> o : r.offers)
            if (Json.num(o, "RequestProviderId", 0) == r.confirmed) return s.interpreters.get((int) Json.num(o, "Index", 0));
        throw new Fail(400, 33, "No interpreter has been confirmed for this request", null);
    }

    private Reply requests(Call c) {
        State.Principal p = who(c);
        String op = c.p[1].equals("Request") ? c.seg(2) : c.p[1];
        if (op.equals("TwilioToken") || op.equals("TwilioVideoToken")) {
            need(c, "POST");
            // The token is a made-up string, not a signed Twilio access token (a JWT) of the kind
            // the Twilio SDKs expect.
            return ok(Json.obj("Token", (op.equals("TwilioToken") ? "standin-voice-" : "standin-video-") + p.id + "-" + State.newToken()));
        }
        if (op.isEmpty()) {
            need(c, "POST");
            if (p.trial && p.trialsLeft <= 0) throw new Fail(400, 31, "No trial uses left", "Register an account to go on");
            int lang = (int) Json.num(c.in, "NeedHelpLanguageId", 0), situation = (int) Json.num(c.in, "RequestSituationCodeId", 0);
            if (s.find("Languages", lang) == null) throw new Fail(400, 23, "Unknown language", "NeedHelpLanguageId " + lang);
            if (situation != 999 && s.find("Situations", situation) == null) // 999: the app's "no situation chosen"
                throw new Fail(400, 29, "Unknown situation", "RequestSituationCodeId " + situation);
            List<Object> found = s.interpretersFor(lang, p);
            if (found.isEmpty()) throw new Fail(400, 32, "No interpreter for " + s.langName(lang, p.sysLang) + " is available", null);
            State.Request previous = s.requests.get(p.lastRequest);
            if (previous != null && !previous.state.equals("Finished")) previous.state = "Cancelled";
            State.Request r = new State.Request();
            r.id = s.next(); r.client = p; r.needLang = lang; r.situation = situation; r.info = text(c, "AdditionalInfo");
            s.requests.put(r.id, r);
            p.lastRequest = r.id;
            if (p.trial) p.trialsLeft--;
            for (int k = 0; k < Math.min(3, found.size()); k++) {
                Object who = found.get(k);
                s.later(s.offerDelay * (k + 1), () -> offer(r, who));
            }
            return ok(Json.obj("URL", s.baseUrl, "RequestId", r.id));
        }
        State.Request r = current(p);
        boolean closed = r.state.equals("Finished") || r.state.equals("Cancelled");
        switch (op) {
            case "Provider": {
                need(c, "GET");
                if (closed) throw new Fail(400, 34, "The request is closed", r.state);
                Map<String, Object> m = Json.obj("ProviderList", r.offers);
                if (r.offers.isEmpty()) m.put("WaitingMsg", "Looking for an interpreter for " + s.langName(r.needLang, p.sysLang)
                        + " (" + s.interpretersFor(r.needLang, p).size() + " can help)");
                return ok(m);
            }
            case "Confirm": {
                need(c, "POST");
                if (closed) throw new Fail(400, 34, "The request is closed", r.state);
                for (Map<String, Object> o : r.offers) if (Json.num(o, "RequestProviderId", 0) == c.id(3)) {
                    r.confirmed = c.id(3);
                    r.state = "Confirmed";
                    return ok(Json.obj("RequestProviderId", r.confirmed, "Name", Json.str(o, "Name")));
                }
                throw new Fail(400, 35, "This interpreter did not accept the request", null);
            }
            case "StartCallProcess": case "StartVideoProcess": case "CallAgain": case "VideoAgain": {
                need(c, "POST");
                if (closed) throw new Fail(400, 34, "The request is closed", r.state);
                interpreter(r);
                r.inCall = true;
                return ok(Json.obj("RequestId", r.id));
            }
            case "CallEngineAccounts": case "VideoEngineAccounts": {
                need(c, "POST");
                if (closed) return ok(Json.obj("Killed", true));
                Object i = interpreter(r);
                if (!r.inCall) throw new Fail(400, 36, "No call has been started", null);
                return ok(Json.obj("Caller", Json.obj("AccountNumber", "client-" + p.id),
                        "Listener", Json.obj("AccountNumber", "interpreter-" + Json.num(i, "Id", 0))));
            }
            case "Calling": case "CallDisconnected": case "VideoDisconnected": {
                need(c, "POST");
                interpreter(r);
                if (!op.equals("Calling")) r.inCall = false;
                String ok = c.q.getOrDefault(op.equals("VideoDisconnected") ? "VideoSuccessful" : "CallSuccessful", "");
                r.calls.add(Json.obj("Event", op, "Successful", ok.isEmpty() ? null : ok.equals("Y"), "On", now()));
                return ok(Json.obj("RequestId", r.id));
            }
            case "Ping": {
                need(c, "POST");
                Map<String, Object> m = Json.obj("OtherPartyOffline", r.confirmed == 0);
                if (closed) m.put("Killed", true);
                return ok(m);
            }
            case "Finished": {
                need(c, "POST");
                if (closed) throw new Fail(400, 34, "The request is closed", r.state);
                r.state = "Finished";
                r.calls.add(Json.obj("Event", "Finished", "Report", c.in, "On", now()));
                long seconds = Json.num(c.in, "TotalTime", 0);
                if (!p.trial && r.confirmed != 0) {
                    double cost = Math.ceil(seconds / 60.0) * ((Number) s.catalog.get("RatePerMinute")).doubleValue();
                    p.balance -= cost;
                    transaction(p, "Interpreter request #" + r.id + " with " + Json.str(interpreter(r), "Name")
                            + ", " + (seconds + 59) / 60 + " min", -cost, "Charged");
                }
                return ok(Json.obj("RequestId", r.id, "TotalTime", seconds));
            }
            case "RequestCancel": {
                need(c, "POST");
                if (closed) throw new Fail(400, 34, "The request is closed", r.state);
                r.state = "Cancelled";
                return ok();
            }
            case "EvalQuestion": {
                if (c.method.equals("GET")) return ok(questions("EvalQuestions", r.answers, p.sysLang));
                need(c, "POST");
                r.answers = answers(Json.list(c.in, null));
                return ok(Json.obj("Content", s.baseUrl.replace("/API/", "/WEYISupport/") + "Request_" + r.id + ".html"));
            }
            default: throw unknown(c);
        }
    }

    /** An interpreter accepts a waiting request: the offer appears and the client's device is told. */
    private void offer(State.Request r, Object who) {
        if (!r.state.equals("Waiting")) return;
        int sys = r.client.sysLang;
        List<Object> natives = new ArrayList<>(), others = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : s.skills(who).entrySet()) {
            if (e.getValue() == 1) natives.add(s.langName(e.getKey(), sys));
            else others.add(s.langName(e.getKey(), sys) + " - " + State.tr(s.find("Proficiencies", e.getValue()), "Short", 1));
        }
        r.offers.add(Json.obj("RequestProviderId", s.next(), "Index", s.interpreters.indexOf(who), "Name", Json.str(who, "Name"),
                "ProfileImage", Json.obj("ImageData", State.png(Json.str(who, "Color"), 96)), "NativeLanguage", natives,
                "OtherLanguage", others, "SupportVideo", Json.get(who, "SupportVideo"), "ProviderPerformance", Json.get(who, "Performance"),
                "NeedHelpLanguage", s.langName(r.needLang, sys)));
        if (r.offers.size() == 1)
            s.push(r.client, "1", "Interpreter found", Json.str(who, "Name") + " can help you with " + s.langName(r.needLang, sys));
    }

    private List<Object> questions(String key, Map<Integer, Long> previous, int sys) {
        List<Object> out = new ArrayList<>();
        for (Object q : s.cat(key)) {
            int id = (int) Json.num(q, "Id", 0);
            out.add(Json.obj("EvalQuestionId", id, "Question", State.tr(q, "Question", sys),
                    "Score", previous == null ? 0 : previous.getOrDefault(id, 0L)));
        }
        return out;
    }

    private Map<Integer, Long> answers(List<Object> list) {
        Map<Integer, Long> m = new LinkedHashMap<>();
        for (Object a : list) {
            long score = Json.num(a, "Score", -1);
            if (score < 0 || score > 5) throw new Fail(400, 37, "Scores go from 0 to 5", null);
            m.put((int) Json.num(a, "EvalQuestionId", 0), score);
        }
        return m;
    }

    // ---- text chat with the matched interpreter ----

    private Reply textChat(Call c) {
        if (c.seg(2).equals("Audio") || c.seg(2).equals("Image")) return media(c);
        need(c, "POST");
        State.Principal p = who(c);
        switch (c.seg(2)) {
            case "StartSession": {
                State.Request r = current(p);
                Object i = interpreter(r);
                State.Session ss = session("Text", p);
                ss.request = r;
                r.textSession = ss.id;
                return ok(Json.obj("TextSessionId", ss.id, "TextBlockId", ss.nextBlock, "Interpreter", Json.str(i, "Name")));
            }
            case "BlockData": {
                State.Session ss = ownSession(p, (int) Json.num(c.in, "TextSessionId", 0), "Text");
                int id = (int) Json.num(c.in, "TextBlockId", 0);
                State.Block b = s.blocks.get(id);
                if (b == null) {
                    if (id != ss.nextBlock) throw new Fail(400, 42, "Unknown text block", "TextBlockId " + id);
                    b = block("Text", ss, id, p.languages.isEmpty() ? 1 : p.languages.keySet().iterator().next(), ss.request.needLang);
                }
                String before = b.text + b.images.size() + "/" + b.audio.size();
                takeInput(b, c.in);
                if (!before.equals(b.text + b.images.size() + "/" + b.audio.size())) {
                    b.reply = State.person("interpreter", Json.str(interpreter(ss.request), "Name"), source(b), s.langCode(b.from), s.langCode(b.to));
                    b.recvdId = ++ss.recvd;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                if (Boolean.TRUE.equals(Json.get(c.in, "Done"))) {
                    b.done = true;
                    ss.nextBlock = s.next();
                    m.put("TextBlockId", ss.nextBlock);
                }
                // The device is sent the oldest answer it has not seen, of any block of the session
                // (a block that was sent as done is answered on a later request).
                State.Block seen = null;
                for (int other : ss.blocks) {
                    State.Block o = s.blocks.get(other);
                    if (o.recvdId > Json.num(c.in, "TextBlockRecvdId", 0) && (seen == null || o.recvdId < seen.recvdId)) seen = o;
                }
                if (Boolean.TRUE.equals(Json.get(c.in, "RetrieveTextBlockRecvd")) && seen != null)
                    m.put("RecvdInfo", Json.obj("RecvdData", Json.obj("TextBlockRecvdId", seen.recvdId, "TextBlockId", seen.id,
                            "TypedContent", Json.obj("Content", seen.reply))));
                return ok(m);
            }
            case "EndSession": {
                State.Session ss = s.sessions.get(current(p).textSession);
                if (ss == null) throw new Fail(400, 40, "Unknown text session", null);
                ss.request.textSession = 0;
                return ok();
            }
            default: throw unknown(c);
        }
    }

    private State.Session session(String kind, State.Principal p) {
        State.Session ss = new State.Session();
        ss.id = s.next(); ss.kind = kind; ss.owner = p; ss.nextBlock = s.next();
        s.sessions.put(ss.id, ss);
        return ss;
    }

    private State.Session ownSession(State.Principal p, int id, String kind) {
        State.Session ss = s.sessions.get(id);
        if (ss == null || ss.owner != p || !ss.kind.equals(kind)) throw new Fail(400, 40, "Unknown text session", "TextSessionId " + id);
        return ss;
    }

    private State.Block block(String kind, State.Session ss, int id, int from, int to) {
        State.Block b = new State.Block();
        b.id = id; b.kind = kind; b.session = ss.id; b.owner = ss.owner; b.from = from; b.to = to; b.version = s.next();
        s.blocks.put(id, b);
        ss.blocks.add(id);
        return b;
    }

    /** Takes typed text and stores sent images and audio of a block body. */
    private void takeInput(State.Block b, Object in) {
        String t = Json.str(Json.get(in, "TypedContent"), "Content");
        if (t != null) b.text = t;
        for (Object img : Json.list(in, "ImageList")) if (Json.get(img, "ImageObject") != null) b.images.add(s.storeMedia(img, false));
        for (Object a : Json.list(in, "AudioList")) if (Json.get(a, "AudioObject") != null) b.audio.add(s.storeMedia(a, true));
        if (!b.audio.isEmpty()) b.asr = s.readMedia(b.audio.get(b.audio.size() - 1), true);
    }

    /** The text a block asks to have translated: typed, else recognised speech, else what the image shows. */
    private String source(State.Block b) {
        if (!b.text.trim().isEmpty()) return b.text;
        if (b.asr != null) return b.asr;
        return b.images.isEmpty() ? "" : s.readMedia(b.images.get(b.images.size() - 1), false);
    }

    private Reply media(Call c) {
        need(c, "GET");
        Map<String, Object> m = s.media.get(c.id(3));
        boolean audio = c.seg(2).equals("Audio");
        if (m == null || m.containsKey("AudioObject") != audio) throw new Fail(400, 43, "Unknown media", String.join("/", c.p));
        return ok(m);
    }

    // ---- machine translation ----

    private Map<String, Object> languageSet(int from, int to, int sys) {
        List<Object> fromList = new ArrayList<>(), toList = new ArrayList<>();
        for (Object l : s.cat("Languages")) {
            int id = (int) Json.num(l, "Id", 0);
            fromList.add(s.language(id, sys));
            if (id != from) toList.add(s.language(id, sys));
        }
        return Json.obj("From", fromList, "To", toList, "FromSelected", s.language(from, sys), "ToSelected", s.language(to, sys));
    }

    private Map<String, Object> sessionReply(State.Session ss, Map<String, Object> languages) {
        List<Object> data = new ArrayList<>();
        for (int id : ss.blocks) {
            State.Block b = s.blocks.get(id);
            if (b.deleted) continue;
            Map<String, Object> d = Json.obj("TextBlockId", b.id, "Self", side(b.text, b.images, b.audio),
                    "Other", side(b.reply, new ArrayList<>(), new ArrayList<>()), "Done", b.done);
            if (b.dptStatus != null) d.put("DPTStatus", b.done ? "S" : "I");
            if (b.failed) d.put(b.dptStatus != null ? "DPTFailed" : "MTFailed", "Y");
            data.add(d);
        }
        return Json.obj("TextSessionId", ss.id, "TextBlockId", ss.nextBlock, "Languages", languages,
                "ExistingBlocks", Json.obj("TextBlockRecvdId", ss.recvd, "ActiveTextBlockIdSelf", ss.nextBlock, "Data", data));
    }

    private Map<String, Object> side(String text, List<Integer> images, List<Integer> audio) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (text != null) m.put("TypedContent", Json.obj("Content", text));
        m.put("ImageList", mediaList(images, "TextImageId", "DeviceImageSendId"));
        m.put("AudioList", mediaList(audio, "TextAudioId", "DeviceAudioSendId"));
        return m;
    }

    private static List<Object> mediaList(List<Integer> ids, String key, String sendKey) {
        List<Object> out = new ArrayList<>();
        int n = 0;
        for (int id : ids) out.add(Json.obj(key, id, sendKey, ++n));
        return out;
    }

    private State.Block ownBlock(State.Principal p, int id) {
        State.Block b = s.blocks.get(id);
        if (b == null || b.owner != p || b.deleted) throw new Fail(400, 42, "Unknown text block", "TextBlockId " + id);
        return b;
    }

    private Map<String, Object> recvd(State.Block b, State.Session ss) {
        b.recvdId = ++ss.recvd;
        Map<String, Object> d = Json.obj("TextBlockId", b.id, "TextBlockRecvdId", b.recvdId, "Done", b.done);
        if (b.reply != null) d.put("TypedContent", Json.obj("Content", b.reply));
        if (b.asr != null) d.put("ASRText", b.asr);
        return Json.obj("RecvdData", d);
    }

    /** The machine translates the block; asked to work async (a redo, or media with its *MTAsync "Y"), it answers
     *  a few seconds later and the block waits, Done false, until then. A later change of the block drops the answer. */
    private void translate(State.Block b, boolean async) {
        String text = s.machine(source(b), b.from, b.to);
        String reply = b.redo == 0 ? text : text.replaceFirst("\\]", ", attempt " + (b.redo + 1) + "]");
        int v = b.version = s.next();
        if (!async) { b.reply = reply; b.done = true; return; }
        b.done = false;
        s.later(2500, () -> { if (b.version == v && b.dptStatus == null) { b.reply = reply; b.done = true; b.version = s.next(); } });
    }

    private int checkLanguage(int id) {
        if (s.find("Languages", id) == null) throw new Fail(400, 23, "Unknown language", "LanguageId " + id);
        return id;
    }

    private Reply machine(Call c) {
        State.Principal p = who(c);
        switch (c.seg(2)) {
            case "StartSession": {
                State.Session ss = s.sessions.get(p.mtSession);
                if (c.method.equals("GET") || ss == null) {
                    ss = session("MT", p);
                    p.mtSession = ss.id;
                }
                return ok(sessionReply(ss, languageSet(p.mtFrom, p.mtTo, p.sysLang)));
            }
            case "BlockData": {
                if (c.method.equals("GET")) {
                    ownSession(p, c.id(3), "MT");
                    State.Block b = ownBlock(p, c.id(4));
                    Map<String, Object> m = Json.obj("TextBlockId", b.id, "Done", b.done);
                    if (b.reply != null) m.put("TypedContent", Json.obj("Content", b.reply));
                    if (b.asr != null) m.put("ASRText", b.asr);
                    if (b.failed) m.put("MTFailed", "Y");
                    return ok(m);
                }
                need(c, "POST");
                State.Session ss = ownSession(p, (int) Json.num(c.in, "TextSessionId", 0), "MT");
                int id = (int) Json.num(c.in, "TextBlockId", 0);
                State.Block b = s.blocks.get(id);
                if (b == null) {
                    if (id != ss.nextBlock) throw new Fail(400, 42, "Unknown text block", "TextBlockId " + id);
                    b = block("MT", ss, id, checkLanguage((int) Json.num(c.in, "MTFromLanguageId", p.mtFrom)),
                            checkLanguage((int) Json.num(c.in, "MTToLanguageId", p.mtTo)));
                    ss.nextBlock = s.next();
                }
                takeInput(b, c.in);
                if (source(b).trim().isEmpty()) throw new Fail(400, 44, "Nothing to translate", null);
                translate(b, b.text.trim().isEmpty() && "Y".equals(Json.str(c.in, b.asr != null ? "AudioMTAsync" : "ImageMTAsync")));
                return ok(Json.obj("TextBlockId", ss.nextBlock, "RecvdInfo", recvd(b, ss)));
            }
            case "BlockRedoPrompt": {
                need(c, "GET");
                State.Block b = ownBlock(p, c.id(3));
                boolean zh = p.sysLang == 2;
                return ok(Json.obj("Prompt1", (zh ? "译文 #" : "Translation #") + b.id + ": " + (b.reply != null ? b.reply : zh ? "翻译中…" : "still being translated"),
                        "Prompt2", zh ? "要重新机器翻译吗？" : "Translate it again by machine?",
                        "Prompt3", zh ? "保留" : "Keep it", "Prompt4", zh ? "重新翻译" : "Translate again"));
            }
            case "BlockRedoAsync": {
                need(c, "POST");
                State.Block b = ownBlock(p, c.id(3));
                if (b.dptStatus != null) throw new Fail(400, 45, "This block is with a translator", null);
                b.redo++;
                translate(b, "Y".equals(c.seg(4)));
                return ok(Json.obj("RecvdInfo", recvd(b, s.sessions.get(b.session))));
            }
            case "SwitchLanguage": {
                need(c, "POST");
                int f = p.mtFrom; p.mtFrom = p.mtTo; p.mtTo = f;
                return ok(languageSet(p.mtFrom, p.mtTo, p.sysLang));
            }
            case "FromLanguage": case "ToLanguage": {
                need(c, "POST");
                int id = checkLanguage(c.id(3));
                if (c.seg(2).equals("FromLanguage")) { if (p.mtTo == id) p.mtTo = p.mtFrom; p.mtFrom = id; }
                else { if (p.mtFrom == id) p.mtFrom = p.mtTo; p.mtTo = id; }
                return ok(languageSet(p.mtFrom, p.mtTo, p.sysLang));
            }
            default: throw unknown(c);
        }
    }

    // ---- human translation (DPT lite and pro) ----

    /** Gives a block to a translator who answers after a while, and tells the client's device. */
    private void toTranslator(State.Block b) {
        Object chosen = s.interpreters.get(0);
        for (Object i : s.interpreters) if (s.skills(i).containsKey(b.to)) { chosen = i; break; }
        for (Object i : s.interpreters) if (s.skills(i).containsKey(b.from) && s.skills(i).containsKey(b.to)) { chosen = i; break; }
        b.translator = Json.str(chosen, "Name");
        b.dptStatus = "I"; b.done = false; b.failed = false; b.version = s.next();
        String text = source(b);
        s.later(s.translatorDelay, () -> {
            if (b.cancelled || b.done) return;
            b.reply = State.person("translator", b.translator, text, s.langCode(b.from), s.langCode(b.to));
            b.done = true; b.dptStatus = "S"; b.version = s.next();
            s.push(b.owner, "20", "Translation ready", b.translator + " translated block #" + b.id);
        });
    }

    private Map<String, Object> providerData(State.Block b) {
        Map<String, Object> m = Json.obj("TextBlockId", b.id, "Done", b.done);
        if (b.reply != null && b.dptStatus != null && b.dptStatus.equals("S")) m.put("TypedContent", Json.obj("Content", b.reply));
        if (b.asr != null) m.put("ASRText", b.asr);
        if (b.failed) m.put("DPTFailed", "Y");
        return m;
    }

    private Reply translator(Call c) {
        State.Principal p = who(c);
        if (c.p[1].equals("Live")) { // Live/BlockData/{from}/{to}
            need(c, "POST");
            if (!c.seg(2).equals("BlockData")) throw unknown(c);
            State.Session ss = s.sessions.get(p.dptSession);
            if (ss == null) { ss = session("DPT", p); p.dptSession = ss.id; }
            State.Block b = block("DPT", ss, s.next(), checkLanguage(c.id(3)), checkLanguage(c.id(4)));
            takeInput(b, c.in);
            if (source(b).trim().isEmpty()) { s.blocks.remove(b.id); ss.blocks.remove((Integer) b.id); throw new Fail(400, 44, "Nothing to translate", null); }
            toTranslator(b);
            return ok(Json.obj("TextBlockId", b.id));
        }
        String op = c.seg(2);
        if (op.matches("\\d+")) return ok(dptList(p, c.id(2)));
        switch (op) {
            case "StartSession": {
                need(c, "POST");
                State.Session ss = s.sessions.get(p.dptSession);
                if (ss == null) { ss = session("DPT", p); p.dptSession = ss.id; }
                return ok(sessionReply(ss, languageSet(p.dptFrom, p.dptTo, p.sysLang)));
            }
            case "Language": need(c, "GET"); return ok(languageSet(p.dptFrom, p.dptTo, p.sysLang));
            case "FromLanguage": {
                need(c, "POST");
                int id = checkLanguage(c.id(3));
                if (p.dptTo == id) p.dptTo = p.dptFrom;
                p.dptFrom = id;
                return ok(languageSet(p.dptFrom, p.dptTo, p.sysLang));
            }
            case "FromMT": {
                need(c, "POST");
                State.Block b = ownBlock(p, c.id(3));
                if (b.dptStatus != null && !b.failed) throw new Fail(400, 45, "This block is already with a translator", null);
                toTranslator(b);
                return ok(Json.obj("TextBlockId", b.id, "DPTStatus", b.dptStatus, "Done", false));
            }
            case "BlockDataFromProvider": need(c, "GET"); return ok(providerData(ownBlock(p, c.id(3))));
            case "BlockData": {
                need(c, "GET");
                State.Block b = ownBlock(p, c.id(3));
                Map<String, Object> provider = side(b.dptStatus != null && b.done ? b.reply : null, new ArrayList<>(), new ArrayList<>());
                provider.put("Done", b.done);
                Map<String, Object> m = Json.obj("TextSessionId", b.session, "TextBlockId", b.id,
                        "FromClient", side(b.text, b.images, b.audio), "FromProvider", provider, "Evaluated", b.answers != null ? "Y" : "N");
                if (b.failed) m.put("MTFailed", "Y");
                return ok(m);
            }
            case "Cancel": {
                need(c, "POST");
                State.Block b = ownBlock(p, c.id(3));
                if (b.dptStatus == null || b.done) throw new Fail(400, 46, "Only a waiting translation can be cancelled", null);
                b.cancelled = true; b.failed = true; b.done = true; b.version = s.next();
                return ok(Json.obj("TextBlockId", b.id, "ReasonCodeId", Json.num(c.in, "DPTActionReasonCodeId", 0)));
            }
            case "EvalQuestion": {
                if (c.method.equals("GET")) return ok(questions("DptEvalQuestions", ownBlock(p, c.id(3)).answers, p.sysLang));
                need(c, "POST");
                State.Block b = ownBlock(p, (int) Json.num(c.in, "TextBlockId", 0));
                if (!b.done || b.failed) throw new Fail(400, 47, "Only a finished translation can be rated", null);
                b.answers = answers(Json.list(c.in, "Answers"));
                b.evaluated = text(c, "Feedback");
                b.version = s.next();
                return ok();
            }
            default: throw unknown(c);
        }
    }

    /** The human translation list: everything after the query id the app last saw. */
    private Map<String, Object> dptList(State.Principal p, int since) {
        List<Object> list = new ArrayList<>();
        int last = s.next();
        for (State.Block b : s.blocks.values()) {
            if (b.owner != p || b.dptStatus == null || b.version <= since) continue;
            String info = source(b);
            Map<String, Object> m = Json.obj("TextBlockId", b.id, "Info", info.length() > 60 ? info.substring(0, 60) + "…" : info,
                    "FromLanguage", s.langName(b.from, p.sysLang), "ToLanguage", s.langName(b.to, p.sysLang),
                    "Status", b.cancelled ? "Cancelled" : b.done ? "Translated by " + b.translator : "With " + b.translator,
                    "Done", b.done, "DPTFailed", b.failed ? "Y" : "N");
            if (b.deleted) m.put("ToDelete", "Y");
            list.add(m);
        }
        Map<String, Object> r = Json.obj("DPTListQueryId", last, "FullRefresh", since == 0);
        if (list.isEmpty()) r.put("Count", 0); else r.put("List", list);
        return r;
    }

    // ---- wallet: balance, deposit packages, orders, transactions ----

    private void transaction(State.Principal p, String description, double amount, String status) {
        p.transactions.add(0, Json.obj("TransactionId", s.next(), "CreatedOn", now(), "Description", description,
                "Amount", String.format(Locale.ROOT, "%+.2f", amount), "Status", status,
                "Balance", String.format(Locale.ROOT, "%.2f", p.balance)));
    }

    private Reply wallet(Call c) {
        State.Principal p = account(c);
        switch (c.p[1] + "/" + c.seg(2)) {
            case "Wallet/Balance": need(c, "GET"); return ok(Json.obj("Balance", String.format(Locale.ROOT, "%.2f", p.balance)));
            case "Deposit/Package": {
                need(c, "GET");
                List<Object> out = new ArrayList<>();
                for (Object d : s.cat("DepositPackages"))
                    out.add(Json.obj("DepositPackageOptionId", Json.num(d, "Id", 0), "Name", State.tr(d, "Name", p.sysLang), "Price", Json.str(d, "Price")));
                return ok(out);
            }
            case "Deposit/InitialOrder": {
                need(c, "POST");
                Object d = s.find("DepositPackages", Json.num(c.in, "DepositPackageOptionId", 0));
                String method = text(c, "PaymentMethodCode");
                if (d == null) throw new Fail(400, 50, "Unknown deposit package", null);
                if (!method.equals("Wechat") && !method.equals("Alipay")) throw new Fail(400, 51, "Unknown payment method", method);
                int order = s.next();
                double amount = Double.parseDouble(Json.str(d, "Price"));
                transaction(p, "Deposit order #" + order + " (" + method + ", " + State.tr(d, "Name", p.sysLang) + "): unpaid", amount, "Unpaid");
                // the payment stand-ins never pay, so the order stays unpaid and the balance unchanged
                return ok(Json.obj("OrderId", order, "PaymentMethodCode", method, "Amount", Json.str(d, "Price"), "Status", "Unpaid", "Paid", false));
            }
            case "Transaction/History": {
                need(c, "GET");
                int index = Math.max(0, num(c.q.getOrDefault("pageIndex", "0"))), size = Math.max(1, num(c.q.getOrDefault("pageSize", "10")));
                List<Object> page = new ArrayList<>();
                for (int i = index * size; i < Math.min(p.transactions.size(), (index + 1) * size); i++) page.add(p.transactions.get(i));
                return ok(page);
            }
            default: throw unknown(c);
        }
    }

    // ---- support pages the links point at ----

    private Reply page(String name) {
        String title, body;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(FAQ|Privacy|Terms|Request)_(\\d+)\\.html").matcher(name);
        if (m.matches() && m.group(1).equals("Request")) {
            State.Request r = s.requests.get(Integer.parseInt(m.group(2)));
            if (r == null) return new Reply(404, "<html><body>Unknown request</body></html>", "text/html; charset=utf-8");
            title = "Request #" + r.id;
            StringBuilder b = new StringBuilder("<p>Language: " + s.langName(r.needLang, 1) + "</p><p>State: " + r.state + "</p><ul>");
            for (Object e : r.calls) b.append("<li>").append(esc(Json.write(e))).append("</li>");
            if (r.answers != null) b.append("<li>Rating: ").append(r.answers).append("</li>");
            body = b.append("</ul>").toString();
        } else if (m.matches()) {
            title = m.group(1) + " (system language " + m.group(2) + ")";
            body = "<p>This page is served by the local stand-in service.</p>";
        } else if (name.equals("ChinaFongPayRule.html") || name.equals("Download.html")) {
            title = name.replace(".html", "");
            body = "<p>This page is served by the local stand-in service.</p>";
        } else {
            return new Reply(404, "<html><body>Not found</body></html>", "text/html; charset=utf-8");
        }
        return new Reply(200, "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>", "text/html; charset=utf-8");
    }

    private static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
