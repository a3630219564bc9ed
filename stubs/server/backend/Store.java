/* Replacement backend: the in-memory state (users, profiles, reactions, chats, messages, reports, purchases,
   reset codes, contact messages, uploads) and the logic the HTTP calls and socket events share. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    static final SecureRandom RANDOM = new SecureRandom();
    static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;
    static final DateTimeFormatter DATE_STRING = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Labels of the app's spinners that mean "no filter". */
    static final Set<String> CATCH_ALL = new HashSet<>(Arrays.asList("", "null", "all", "both", "muslim",
            "doesn't matter", "do not show", "choose"));
    /** Profile fields shown to other members (cards, salam list, profile view); empty ones are left out
        (the cards test with has()), except name and profilePicURL, which readers get with getString. */
    static final String[] PUBLIC = {"_id", "name", "dob", "profileType", "gender", "onbehalf", "religion",
            "maritalStatus", "aboutMe", "hasChildren", "smokes", "drinks", "foods", "prays", "converToIslam",
            "marriagePlan", "religiosity", "hijab", "height", "weight", "complexion", "ethnicity", "bodyType",
            "company", "profession", "education", "job", "country", "countryFlag", "ethnicityFlag", "profilePicURL",
            "accountType", "wali"};
    /** Fields /api/finalStep may set. */
    static final String[] FINAL_STEP = {"name", "maritalStatus", "aboutMe", "hasChildren", "religion", "smokes",
            "drinks", "foods", "prays", "converToIslam", "marriagePlan", "religiosity", "hijab", "height", "weight",
            "complexion", "ethnicity", "bodyType", "dob", "company", "profession", "education", "job"};
    /** Filters of /api/searchFilter compared with the profile field of the same name. */
    static final String[] FILTERS = {"religion", "ethnicity", "hasChildren", "education", "maritalStatus", "prays",
            "religiosity", "hijab", "profession", "profileType"};

    public static class User {
        public String id, name, email, mobile = "", fbId = "", salt, passwordHash, accountStatus = "pending";
        public boolean smsVerification, selfieVerification, isAdmin, blocked, completed;
    }

    public static class Profile {
        /** What the owner receives as `profile`. */
        public final ObjectNode data = JSON.createObjectNode();
        public String id, userId, fcmToken = "", quotaDay = "";
        public boolean visible = true, privacy;
        public long boostUntil, packageUntil;
        /** The filters of the owner's last search, which undo's fresh search uses again. */
        Map<String, String> lastSearch = new HashMap<>();
    }

    public static class Reaction {
        public String from, to, type, filterID, chatId;
        public long time;
        /** A swipe on a card (addReaction), which undo may take back. */
        public boolean swipe;
    }

    public static class Chat {
        public String chatId, a, b, createdBy, created, lastMessage = "", lastTime;
        public boolean unmatched;
    }

    public static class Message {
        public String chatId, messageFrom, message, dateTime;
    }

    public static class Report {
        public String id, by, against, issue, time, status = "open";
    }

    public static class Purchase {
        public String profileId, kind, item, time;
        public int amount;
    }

    public static class ResetCode {
        public String email, code;
        public long expires, confirmedAt;
        public boolean confirmed;
    }

    public static class ContactMessage {
        public String profileId, email, message, time;
    }

    public final JsonNode catalogue;
    public final String baseUrl;
    final Set<String> admins;
    final Path uploadDir;
    /** Sends a socket notification to a profile's own channel (set by Server). */
    BiConsumer<String, ObjectNode> notifier = (profileId, payload) -> { };

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Profile> profiles = new LinkedHashMap<>();
    public final List<Reaction> reactions = new ArrayList<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Set<String> blocks = new HashSet<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final Map<String, ResetCode> resetCodes = new HashMap<>();
    public final List<ContactMessage> contactMessages = new ArrayList<>();
    /** Stored upload name -> content type; the bytes are files in uploadDir. */
    public final Map<String, String> uploads = new HashMap<>();

    Store(File catalogueFile, String baseUrl, Set<String> admins) throws IOException {
        this.baseUrl = baseUrl;
        this.admins = admins;
        this.catalogue = withBase(JSON.readTree(catalogueFile));
        this.uploadDir = Files.createTempDirectory("backend-uploads");
    }

    private JsonNode withBase(JsonNode node) {
        if (node.isTextual()) return new TextNode(node.asText().replace("{base}", baseUrl));
        if (node.isObject()) {
            ObjectNode o = (ObjectNode) node;
            Iterator<String> names = o.fieldNames();
            List<String> keys = new ArrayList<>();
            while (names.hasNext()) keys.add(names.next());
            for (String k : keys) o.set(k, withBase(o.get(k)));
        } else if (node.isArray()) {
            ArrayNode a = (ArrayNode) node;
            for (int i = 0; i < a.size(); i++) a.set(i, withBase(a.get(i)));
        }
        return node;
    }

    // ---- small getters for tests ----

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public synchronized Profile profileOf(User u) {
        if (u == null) return null;
        for (Profile p : profiles.values()) if (p.userId.equals(u.id)) return p;
        return null;
    }

    public synchronized List<Message> messagesOf(String chatId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.chatId.equals(chatId)) list.add(m);
        return list;
    }

    public synchronized Reaction reaction(String from, String to) {
        for (Reaction r : reactions) if (r.from.equals(from) && r.to.equals(to)) return r;
        return null;
    }

    public synchronized ResetCode resetCode(String email) {
        return resetCodes.get(email.trim().toLowerCase());
    }

    // ---- helpers ----

    static String newId() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            return hex(d.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String pairKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + b : b + a;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        u.salt = hex(salt);
        u.passwordHash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(hash(u.salt, password == null ? "" : password));
    }

    User createUser(String name, String email, String password) {
        User u = new User();
        u.id = newId();
        u.name = name == null ? "" : name.trim();
        u.email = email.trim().toLowerCase();
        u.isAdmin = admins.contains(u.email);
        setPassword(u, password);
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String t = hex(b);
        tokens.put(t, u.id);
        return t;
    }

    User auth(String token) {
        if (token == null) return null;
        String id = tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    User userByMobile(String mobile, User except) {
        String d = digits(mobile);
        if (d.isEmpty()) return null;
        for (User u : users.values()) if (u != except && digits(u.mobile).equals(d)) return u;
        return null;
    }

    // ---- catalogue ----

    JsonNode packages() {
        return catalogue.path("profileType");
    }

    JsonNode pkg(String id) {
        for (JsonNode p : packages()) if (p.path("_id").asText().equals(id)) return p;
        return null;
    }

    JsonNode defaultPackage() {
        for (JsonNode p : packages()) if (p.path("default").asBoolean()) return p;
        return packages().get(0);
    }

    static boolean premium(Profile p) {
        String t = p.data.path("accountType").asText();
        return t.contains("Gold") || t.contains("Diamond");
    }

    // ---- profiles ----

    Profile createProfile(User u) {
        Profile p = new Profile();
        p.id = newId();
        p.userId = u.id;
        ObjectNode d = p.data;
        d.put("_id", p.id);
        d.put("user", u.id);
        d.put("name", u.name);
        for (String k : new String[]{"dob", "profileType", "gender", "onbehalf", "religion", "maritalStatus", "aboutMe",
                "hasChildren", "smokes", "drinks", "foods", "prays", "converToIslam", "marriagePlan", "religiosity", "hijab",
                "height", "weight", "complexion", "ethnicity", "bodyType", "company", "profession", "education", "job",
                "country", "countryFlag", "ethnicityFlag", "profilePicURL", "reason", "waliEmail"}) {
            d.put(k, "");
        }
        d.putArray("location");
        ObjectNode pic = d.putObject("picture");
        pic.put("selfieURL", "");
        pic.put("thumbnailURL", "");
        pic.putArray("album");
        pic.putArray("pendingAlbum");
        d.put("enabled", false);
        d.put("blocked", false);
        d.put("wali", false);
        d.put("purchasedSuperSalam", 0);
        d.put("boostPurchased", 0);
        setPackage(p, defaultPackage(), 0);
        profiles.put(p.id, p);
        return p;
    }

    void setPackage(Profile p, JsonNode pk, int days) {
        p.data.put("type", pk.path("_id").asText());
        p.data.put("accountType", pk.path("packageName").asText());
        p.packageUntil = days > 0 ? System.currentTimeMillis() + days * DAY : 0;
        p.quotaDay = "";
        refresh(p);
    }

    /** Package expiry, daily quotas and the derived counters. */
    void refresh(Profile p) {
        long now = System.currentTimeMillis();
        ObjectNode d = p.data;
        if (p.packageUntil > 0 && p.packageUntil < now) {
            p.packageUntil = 0;
            d.put("type", defaultPackage().path("_id").asText());
            d.put("accountType", defaultPackage().path("packageName").asText());
            p.quotaDay = "";
        }
        JsonNode pk = pkg(d.path("type").asText());
        if (pk == null) pk = defaultPackage();
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        if (!today.equals(p.quotaDay)) {
            p.quotaDay = today;
            d.put("salamCount", pk.path("dailySalams").asInt());
            d.put("supersalamCount", pk.path("dailySuperSalams").asInt());
            d.put("boost", pk.path("dailyBoosts").asInt());
        }
        d.put("totalSalams", pk.path("dailySalams").asInt());
        d.put("totalSupersalam", pk.path("dailySuperSalams").asInt());
        d.put("packageDays", p.packageUntil > now ? (int) Math.ceil((p.packageUntil - now) / (double) DAY) : 0);
        d.put("boostLeft", p.boostUntil > now ? (int) Math.ceil((p.boostUntil - now) / (double) MINUTE) : 0);
        d.put("visible", p.visible);
        d.put("privacy", p.privacy);
        d.put("complete", completeness(p));
    }

    static int completeness(Profile p) {
        int filled = 0;
        for (String k : FINAL_STEP) if (!empty(p.data.path(k).asText())) filled++;
        if (!empty(p.data.path("picture").path("selfieURL").asText())) filled++;
        return filled * 100 / (FINAL_STEP.length + 1);
    }

    /** Sets a text field unless the value sent is empty. */
    static void set(ObjectNode d, String key, String value) {
        if (!empty(value)) d.put(key, value.trim());
    }

    ObjectNode ownProfile(Profile p) {
        refresh(p);
        return p.data.deepCopy();
    }

    ObjectNode publicProfile(Profile p) {
        ObjectNode o = JSON.createObjectNode();
        for (String k : PUBLIC) {
            JsonNode v = p.data.get(k);
            if (v == null || (v.isTextual() && v.asText().isEmpty() && !k.equals("name") && !k.equals("profilePicURL"))) continue;
            o.set(k, v);
        }
        o.set("picture", JSON.createObjectNode().set("album", p.data.path("picture").path("album").deepCopy()));
        return o;
    }

    ObjectNode userJson(User u) {
        ObjectNode o = JSON.createObjectNode();
        o.put("_id", u.id);
        o.put("name", u.name);
        o.put("email", u.email);
        o.put("mobile", u.mobile);
        o.put("selfieVerification", u.selfieVerification);
        o.put("smsVerification", u.smsVerification);
        o.put("isAdmin", u.isAdmin);
        o.put("blocked", u.blocked);
        o.put("completed", u.completed);
        o.put("accountStatus", u.accountStatus);
        return o;
    }

    static ArrayNode array(JsonNode parent, String... path) {
        JsonNode n = parent;
        for (String k : path) n = n.path(k);
        return (ArrayNode) n;
    }

    static boolean contains(ArrayNode a, String value) {
        for (JsonNode n : a) if (n.asText().equals(value)) return true;
        return false;
    }

    static void remove(ArrayNode a, String value) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).asText().equals(value)) a.remove(i);
    }

    // ---- uploads ----

    String saveUpload(byte[] bytes, String filename, String contentType) throws IOException {
        String ext = ".jpg";
        if (filename != null && filename.lastIndexOf('.') > 0) ext = filename.substring(filename.lastIndexOf('.')).toLowerCase();
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        String name = newId() + ext;
        Files.write(uploadDir.resolve(name), bytes);
        uploads.put(name, empty(contentType) || contentType.startsWith("application/octet") ? "image/jpeg" : contentType);
        return baseUrl + "/uploads/" + name;
    }

    // ---- relations ----

    Chat chatBetween(String a, String b) {
        return chats.get(pairKey(a, b));
    }

    Chat createChat(String from, String to) {
        String key = pairKey(from, to);
        Chat c = chats.get(key);
        if (c != null && !c.unmatched) return c;
        c = new Chat();
        c.chatId = key;
        c.a = from;
        c.b = to;
        c.createdBy = from;
        c.created = now();
        c.lastTime = c.created;
        chats.put(key, c);
        return c;
    }

    boolean reported(String a, String b) {
        for (Report r : reports) {
            if ((r.by.equals(a) && r.against.equals(b)) || (r.by.equals(b) && r.against.equals(a))) return true;
        }
        return false;
    }

    /** Chat summary as the chats list reads it: user1 is the other participant. */
    ObjectNode chatSummary(Chat c, String me) {
        String other = c.a.equals(me) ? c.b : c.a;
        ObjectNode o = JSON.createObjectNode();
        o.put("chatId", c.chatId);
        o.put("user1", other);
        o.put("user2", me);
        Profile op = profiles.get(other);
        ObjectNode prof = o.putObject("profile");
        prof.put("_id", other);
        prof.put("name", op == null ? "" : op.data.path("name").asText());
        prof.put("profilePicURL", op == null ? "" : op.data.path("profilePicURL").asText());
        o.put("message", c.lastMessage);
        o.put("dateTime", c.lastTime);
        return o;
    }

    void notify(String profileId, String type, String message, String otherId, String chatId) {
        ObjectNode n = JSON.createObjectNode();
        n.put("type", type);
        n.put("message", message);
        n.put("filterID", otherId);
        n.put("chatId", chatId == null ? "" : chatId);
        Profile op = profiles.get(otherId);
        n.put("name", op == null ? "" : op.data.path("name").asText());
        notifier.accept(profileId, n);
    }

    String nameOf(String profileId) {
        Profile p = profiles.get(profileId);
        return p == null || empty(p.data.path("name").asText()) ? "someone" : p.data.path("name").asText();
    }

    // ---- search ----

    /** Age from a dob as the app sends it: ISO-8601 (StepOneFragment) or Date.toString() (EditProfile4Fragment). */
    static int age(String dob) {
        LocalDate born;
        try {
            born = LocalDate.parse(dob.substring(0, 10));
        } catch (Exception e) {
            try {
                born = ZonedDateTime.parse(dob.trim(), DATE_STRING).toLocalDate();
            } catch (Exception e2) {
                return -1;
            }
        }
        return Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    static double km(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static boolean inRange(double value, String start, String end) {
        double s = number(start), e = number(end);
        if (Double.isNaN(value) || value <= 0) return true;
        if (!Double.isNaN(s) && s > 0 && value < s) return false;
        return Double.isNaN(e) || e <= 0 || value <= e;
    }

    /** Cards for `me`: enabled, visible, verified others not yet reacted to, filtered by `f`. */
    List<ObjectNode> search(Profile me, Map<String, String> f) {
        long now = System.currentTimeMillis();
        double distance = number(f.getOrDefault("distance", ""));
        double lng = number(f.getOrDefault("lng", "")), lat = number(f.getOrDefault("lat", ""));
        ArrayNode myLoc = array(me.data, "location");
        if ((Double.isNaN(lng) || Double.isNaN(lat)) && myLoc.size() == 2) {
            lng = myLoc.get(0).asDouble();
            lat = myLoc.get(1).asDouble();
        }
        String myGender = me.data.path("gender").asText();
        List<Profile> found = new ArrayList<>();
        for (Profile p : profiles.values()) {
            User u = users.get(p.userId);
            ObjectNode d = p.data;
            if (p == me || u == null || p.userId.equals(me.userId) || u.blocked || !u.selfieVerification) continue;
            if (!d.path("enabled").asBoolean() || d.path("blocked").asBoolean() || !p.visible) continue;
            if (reaction(me.id, p.id) != null || chatBetween(me.id, p.id) != null) continue;
            if (blocks.contains(pairKey(me.id, p.id)) || reported(me.id, p.id)) continue;
            String g = d.path("gender").asText();
            if (!myGender.isEmpty() && !g.isEmpty() && g.equalsIgnoreCase(myGender)) continue;
            if (p.privacy && premium(p) && !premium(me)) continue;
            ArrayNode loc = array(d, "location");
            if (distance > 0 && !Double.isNaN(lng) && !Double.isNaN(lat) && loc.size() == 2
                    && km(lng, lat, loc.get(0).asDouble(), loc.get(1).asDouble()) > distance) continue;
            if (!inRange(age(d.path("dob").asText()), f.get("ageStart"), f.get("ageEnd"))) continue;
            if (!inRange(number(d.path("height").asText()), f.get("heightStart"), f.get("heightEnd"))) continue;
            if (!inRange(number(d.path("weight").asText()), f.get("weightStart"), f.get("weightEnd"))) continue;
            boolean match = true;
            for (String k : FILTERS) {
                String want = f.get(k);
                if (want != null && !CATCH_ALL.contains(want.trim().toLowerCase())
                        && !d.path(k).asText().trim().equalsIgnoreCase(want.trim())) match = false;
            }
            if (match) found.add(p);
        }
        List<ObjectNode> cards = new ArrayList<>();
        for (Profile p : found) if (p.boostUntil > now) cards.add(card(me, p));
        for (Profile p : found) if (p.boostUntil <= now) cards.add(card(me, p));
        return cards;
    }

    ObjectNode card(Profile me, Profile p) {
        ObjectNode c = publicProfile(p);
        c.put("filterProfileID", p.id);
        c.put("filterID", pairKey(me.id, p.id));
        return c;
    }

    // ---- deletion ----

    void deleteUser(User u) {
        Profile p = profileOf(u);
        users.remove(u.id);
        tokens.values().removeIf(id -> id.equals(u.id));
        resetCodes.remove(u.email);
        if (p == null) return;
        String id = p.id;
        profiles.remove(id);
        reactions.removeIf(r -> r.from.equals(id) || r.to.equals(id));
        chats.values().removeIf(c -> c.a.equals(id) || c.b.equals(id));
        messages.removeIf(m -> !chats.containsKey(m.chatId));
        reports.removeIf(r -> r.by.equals(id) || r.against.equals(id));
        List<String> urls = new ArrayList<>();
        urls.add(p.data.path("picture").path("selfieURL").asText());
        for (JsonNode n : array(p.data, "picture", "album")) urls.add(n.asText());
        for (JsonNode n : array(p.data, "picture", "pendingAlbum")) urls.add(n.asText());
        for (String url : urls) {
            if (!url.startsWith(baseUrl + "/uploads/")) continue;
            String name = url.substring((baseUrl + "/uploads/").length());
            uploads.remove(name);
            uploadDir.resolve(name).toFile().delete();
        }
    }
}
