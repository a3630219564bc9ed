/* Replacement backend: the HTTP calls of the app's networking/RESTApis, answered from the Store. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store.Chat;
import backend.Store.ContactMessage;
import backend.Store.Message;
import backend.Store.Profile;
import backend.Store.Purchase;
import backend.Store.Reaction;
import backend.Store.Report;
import backend.Store.ResetCode;
import backend.Store.User;

import static backend.Store.empty;

/**
 * Turns one parsed HTTP request into a Reply: handle routes by method and path, the handlers read
 * the flat parameter map q and change the shared Store, and replies are JSON objects built with
 * obj.
 */
class Api {
    /**
     * One multipart file part: its raw bytes plus the filename and content type it was sent with,
     * later handed to Store.saveUpload.
     */
    static class Upload {
        byte[] bytes;
        String filename, contentType;
    }

    /**
     * A finished response; contentType may be null, as in addReaction's 204 replies, which also
     * carry an empty body.
     */
    static class Reply {
        int status;
        String contentType;
        byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * The single Store that all handlers read and change; every non-GET request holds its monitor
     * for the whole call.
     */
    final Store s;

    Api(Store s) {
        this.s = s;
    }

    static Reply ok(ObjectNode body) {
        return json(200, body);
    }

    /**
     * Serialises the node with toString and encodes it as UTF-8, the charset named in the content
     * type.
     */
    static Reply json(int status, JsonNode body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The same text goes under both the message and the error key, so a client reading either key
     * finds it.
     */
    static Reply error(int status, String message) {
        return json(status, obj("message", message, "error", message));
    }

    /** An object from key, value pairs (String, Boolean, Integer or JsonNode values). */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = Store.JSON.createObjectNode();
        // Walks the array two items at a time, kv[i] being the key and kv[i + 1] its value; an odd
        // length makes kv[i + 1] throw ArrayIndexOutOfBoundsException, and a key that is not a
        // String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // Types are tested in the order JsonNode, Boolean, Integer; anything else, such as a
            // Long or a double, is stored as its toString text, and null becomes the empty string,
            // e.g. obj("n", 5L) gives {"n":"5"}.
            if (v instanceof JsonNode) o.set(k, (JsonNode) v);
            else if (v instanceof Boolean) o.put(k, (Boolean) v);
            else if (v instanceof Integer) o.put(k, (Integer) v);
            else o.put(k, v == null ? "" : v.toString());
        }
        return o;
    }

    /**
     * Lenient parse: surrounding spaces are trimmed, and any failure (null input, text, a decimal
     * or an overflow) gives 0, e.g. " 12 " gives 12 and "1.5" gives 0; callers treat 0 as invalid
     * or as the default.
     */
    static int integer(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * GET goes to get without taking the Store lock; every other method locks s for the rest of
     * the call, so no two changes interleave. The public account routes come first, and every
     * later route must start with /api/ and carry a token that s.auth maps to a user.
     */
    Reply handle(String method, String path, String token, Map<String, String> q, Map<String, Upload> files) throws IOException {
        // Drops a single trailing slash so that "/api/block/" matches "/api/block"; the root "/"
        // is kept as it is.
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (method.equals("GET")) return get(path);
        synchronized (s) {
            switch (path) {
                case "/authenticate": return login(q);
                case "/register": return register(q);
                case "/fb/register": return fb(q);
                case "/getMobile": return getMobile(q);
                case "/confirmVerification": return confirmVerification(q);
                case "/changePassword": return changePassword(q);
            }
            // A path outside the public routes must start with /api/; any other path is 404 before
            // the token is checked.
            if (!path.startsWith("/api/")) return error(404, "Not found.");
            User u = s.auth(token);
            // No user for the token gives 401, and the message tells the client to log in again.
            if (u == null) return error(401, "Unauthorized. Please login again.");
            // These two routes carry their argument in the path: getAllChats takes the rest as a
            // profile ID, and getMatch splits the rest on '/' into IDs.
            if (path.startsWith("/api/getAllChats/")) return getAllChats(u, path.substring("/api/getAllChats/".length()));
            if (path.startsWith("/api/getMatch/")) return getMatch(u, path.substring("/api/getMatch/".length()).split("/"));
            switch (path) {
                case "/api/notifyProfileCompletion": return notifyProfileCompletion(u);
                case "/api/stepone": return stepOne(u, q);
                case "/api/uploadImage": return uploadImage(u, q, files.get("userFile"));
                case "/api/user/update": return updateUser(u, q);
                case "/api/profile/update": return updateProfile(u, q);
                case "/api/checkprofile": return checkProfile(u, q);
                case "/api/finalStep": return finalStep(u, q);
                case "/api/searchFilter": return searchFilter(u, q);
                case "/api/addReaction": return addReaction(u, q);
                case "/api/getMessages": return getMessages(u, q);
                // With a userFile part this route only stores the image and returns its URL;
                // without one the request is served exactly like getMessages.
                case "/api/sendImage": return files.containsKey("userFile") ? sendImage(files.get("userFile")) : getMessages(u, q);
                case "/api/block": return block(u, q);
                case "/api/adminReport": return adminReport(u);
                case "/api/purchasePackage": return purchasePackage(u, q);
                case "/api/undo": return undo(u, q);
                case "/api/boostProfile": return boost(u, q);
                case "/api/setProfilePicture": return setProfilePicture(u, q);
                case "/api/insertSalam": return insertSalam(u, q);
                case "/api/purchaseSupersalam": return purchaseSuperSalam(u, q);
                case "/api/purchaseBoost": return purchaseBoost(u, q);
                case "/api/addWali": return addWali(u, q);
                case "/api/deleteImage": return deleteImage(u, q);
                case "/api/reports/add": return report(u, q);
                case "/api/visible": return visible(u, q);
                case "/api/deleteAccount": return deleteAccount(u);
                case "/api/contactUs": return contactUs(u, q);
                case "/api/profileStatus": return profileStatus(u);
                case "/api/checkMobile": return checkMobile(u, q);
            }
            return error(404, "Not found.");
        }
    }

    // ---- GET: catalogue, uploads, pages, assets ----

    Reply get(String path) throws IOException {
        // /getenums returns the same catalogue parts that checkProfile adds to its reply, with the
        // package list taken from s.packages().
        if (path.equals("/getenums")) {
            return ok(obj("enums", s.catalogue.path("enums"), "profileType", s.packages(),
                    "featureSet", s.catalogue.path("featureSet"), "storeItem", s.catalogue.path("storeItem")));
        }
        if (path.startsWith("/uploads/")) {
            String name = path.substring("/uploads/".length());
            String type;
            // Only the lookup from name to content type is locked; the file is read after the lock
            // is released, and an unknown name is 404 before any disk access.
            synchronized (s) {
                type = s.uploads.get(name);
            }
            if (type == null) return error(404, "Image not found.");
            // A file is read only when its name is listed in the uploads map, and it is resolved
            // under uploadDir.
            return new Reply(200, type, Files.readAllBytes(s.uploadDir.resolve(name)));
        }
        if (path.startsWith("/pages/")) {
            // The page key is the rest of the path; path() returns a missing node rather than
            // null, and that is how an unknown page is detected.
            JsonNode page = s.catalogue.path("pages").path(path.substring("/pages/".length()));
            if (page.isMissingNode()) return error(404, "Page not found.");
            String title = page.path("title").asText();
            // The title appears both in <title> and in <h1>, and the stored body text is inserted
            // as HTML.
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + page.path("body").asText() + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        // Exactly six hex digits and then .png, e.g. /assets/ff8800.png; "/assets/" is eight
        // characters long, so substring(8, 14) is exactly the six digits.
        if (path.matches("/assets/[0-9a-fA-F]{6}\\.png")) {
            // Builds a 64x64 image filled with that single colour and encodes it as PNG in memory,
            // e.g. ff8800 parses to rgb 0xFF8800.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(path.substring(8, 14), 16);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, new Color(rgb).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        return error(404, "Not found.");
    }

    // ---- accounts ----

    ObjectNode session(User u, String message) {
        // Each call issues a new token through s.newToken and returns it with the user JSON and
        // the message; login, register and fb all reply this way.
        return obj("user", s.userJson(u), "token", s.newToken(u), "message", message);
    }

    Reply login(Map<String, String> q) {
        // Unlike register, the email is passed untrimmed and in the case it was sent; an unknown
        // email and a wrong password give the same 401 text.
        User u = s.userByEmail(q.getOrDefault("email", ""));
        if (u == null || !s.checkPassword(u, q.get("password"))) return error(401, "Invalid email or password.");
        return ok(session(u, "Login successful."));
    }

    Reply register(Map<String, String> q) {
        String name = q.get("name"), email = q.getOrDefault("email", "").trim().toLowerCase(), mobile = q.get("mobile");
        if (empty(name) || empty(email) || empty(q.get("password"))) return error(400, "Name, email and password are required.");
        if (!email.matches("[^@,\\s]+@[^@,\\s]+\\.[^@,\\s]+")) return error(400, "Please enter a valid email address.");
        if (s.userByEmail(email) != null) return error(409, "This email is already registered.");
        if (s.userByMobile(mobile, null) != null) return error(409, "This mobile number is already registered.");
        User u = s.createUser(name, email, q.get("password"));
        // Mobile and smsVerification are set after createUser; only the exact text "true" turns
        // SMS verification on, so "TRUE" gives false.
        u.mobile = mobile == null ? "" : mobile.trim();
        u.smsVerification = "true".equals(q.get("smsVerification"));
        // The sign-up screen fetches no enums itself: step one's spinners come from this reply.
        ObjectNode reply = session(u, "Registered successfully.");
        reply.set("enums", s.catalogue.path("enums"));
        return ok(reply);
    }

    /**
     * Facebook sign-in: a known fbId logs in and gets 200, while a new one registers and gets 202,
     * so the status tells the two outcomes apart.
     */
    Reply fb(Map<String, String> q) {
        String fbId = q.get("id"), email = q.getOrDefault("email", "").trim().toLowerCase();
        if (empty(fbId)) return error(400, "Facebook login failed.");
        // A linear scan over all users for this Facebook ID; the first match wins.
        for (User u : s.users.values()) if (fbId.equals(u.fbId)) return json(200, session(u, "Login successful."));
        // An email that already belongs to an account without this fbId is refused, not linked to
        // the Facebook ID.
        if (s.userByEmail(email) != null) return error(409, "An account with this email already exists. Please log in with your password.");
        if (!email.matches("[^@,\\s]+@[^@,\\s]+\\.[^@,\\s]+")) return error(400, "Your Facebook account has no usable email address.");
        // If no password is sent, the Facebook ID itself becomes the account password.
        User u = s.createUser(q.getOrDefault("name", ""), email, empty(q.get("password")) ? fbId : q.get("password"));
        u.fbId = fbId;
        return json(202, session(u, "Registered successfully."));
    }

    Reply getMobile(Map<String, String> q) {
        User u = s.userByEmail(q.getOrDefault("email", ""));
        if (u == null) return error(404, "No account found with this email.");
        ResetCode rc = new ResetCode();
        rc.email = u.email;
        // nextInt(1000000) gives 0 to 999999 and %06d pads it to six digits, e.g. 4207 becomes
        // "004207", so every code has length six.
        rc.code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        rc.expires = System.currentTimeMillis() + 15 * Store.MINUTE;
        // One code per email: a new request replaces any earlier code, together with its
        // confirmation.
        s.resetCodes.put(u.email, rc);
        // The code is only written to Server.log as an outbox line.
        Server.log("OUTBOX to=" + u.email + " subject=\"Your verification code\" code=" + rc.code);
        return ok(obj("message", "A verification code has been sent to your email.", "email", u.email));
    }

    Reply confirmVerification(Map<String, String> q) {
        ResetCode rc = s.resetCodes.get(q.getOrDefault("email", "").trim().toLowerCase());
        // Fails when there is no code, when it is past the 15 minutes set by getMobile, or when it
        // doesn't match; the sent code is trimmed and compared as text.
        if (rc == null || rc.expires < System.currentTimeMillis() || !rc.code.equals(q.getOrDefault("code", "").trim())) {
            return error(400, "Invalid or expired code.");
        }
        // Confirming starts a second 15-minute window for changePassword, counted from confirmedAt
        // and not from expires.
        rc.confirmed = true;
        rc.confirmedAt = System.currentTimeMillis();
        return ok(obj("message", "Code verified."));
    }

    Reply changePassword(Map<String, String> q) {
        String email = q.getOrDefault("email", "").trim().toLowerCase();
        ResetCode rc = s.resetCodes.get(email);
        User u = s.userByEmail(email);
        // Needs a code that was confirmed at most 15 minutes ago, e.g. a code confirmed at time t
        // is refused for a change made at t plus 16 minutes.
        if (u == null || rc == null || !rc.confirmed || rc.confirmedAt + 15 * Store.MINUTE < System.currentTimeMillis()) {
            return error(403, "Please verify the code sent to your email first.");
        }
        if (empty(q.get("password"))) return error(400, "Please enter a new password.");
        s.setPassword(u, q.get("password"));
        // The code is removed once used, so each code can change the password at most once.
        s.resetCodes.remove(email);
        return ok(obj("message", "Password updated successfully."));
    }

    Reply updateUser(User u, Map<String, String> q) {
        // A field changes only when it is sent non-empty; a mobile already found by userByMobile
        // gives 409 before any field is assigned, so nothing changes.
        if (!empty(q.get("mobile"))) {
            if (s.userByMobile(q.get("mobile"), u) != null) return error(409, "This mobile number is already registered.");
            u.mobile = q.get("mobile").trim();
        }
        if (!empty(q.get("name"))) u.name = q.get("name").trim();
        // For both flags, any sent value other than "true" sets false.
        if (!empty(q.get("smsVerification"))) u.smsVerification = "true".equals(q.get("smsVerification"));
        if (!empty(q.get("completed"))) u.completed = "true".equals(q.get("completed"));
        return ok(obj("user", s.userJson(u), "message", "User updated."));
    }

    Reply deleteAccount(User u) {
        s.deleteUser(u);
        return ok(obj("message", "Your account has been deleted."));
    }

    Reply checkMobile(User u, Map<String, String> q) {
        // The sense is reversed: a registered number gives 200, and an unregistered one gives 404.
        if (s.userByMobile(q.get("mobile"), u) != null) return ok(obj("message", "This mobile number is already registered."));
        return error(404, "This mobile number is not registered.");
    }

    Reply contactUs(User u, Map<String, String> q) {
        if (empty(q.get("message"))) return error(400, "Please write a message.");
        ContactMessage m = new ContactMessage();
        // A user without a profile can still send a message; the profile ID is then stored as
        // empty.
        Profile p = s.profileOf(u);
        m.profileId = p == null ? "" : p.id;
        m.email = u.email;
        m.message = q.get("message").trim();
        m.time = Store.now();
        s.contactMessages.add(m);
        return ok(obj("message", "Thank you, we received your message."));
    }

    // ---- profile ----

    /** null when p is the caller's profile and profileID (if sent) names it, else the error reply. */
    static Reply notMine(Profile p, String profileID) {
        if (p == null) return error(404, "Please complete your profile first.");
        // The ID is compared trimmed; a null or empty profileID skips the check, so a request that
        // names no profile acts on the caller's own.
        if (!empty(profileID) && !profileID.trim().equals(p.id)) return error(403, "This is not your profile.");
        return null;
    }

    Reply profileReply(Profile p, String message) {
        // Replies with s.ownProfile(p), the owner's view, and not with publicProfile as cards and
        // matches do.
        return ok(obj("profile", s.ownProfile(p), "message", message));
    }

    Reply notifyProfileCompletion(User u) {
        Profile p = s.profileOf(u);
        if (p == null) return ok(obj("message", "Please complete your profile.", "complete", 0));
        // s.refresh is called before complete is read, just as boost, addReaction and undo call it
        // before reading their counters.
        s.refresh(p);
        int complete = p.data.path("complete").asInt();
        return ok(obj("message", "Your profile is " + complete + "% complete.", "complete", complete));
    }

    Reply stepOne(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        // Step one is the only route that creates a missing profile; every other profile route
        // answers 404 through notMine.
        if (p == null) p = s.createProfile(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        ObjectNode d = p.data;
        for (String k : new String[]{"profileType", "gender", "dob", "religion", "onbehalf"}) Store.set(d, k, q.get(k));
        // With no onbehalf sent and a profileType whose text lacks "on behalf", onbehalf defaults
        // to "self".
        if (empty(q.get("onbehalf")) && !d.path("profileType").asText().contains("on behalf")) d.put("onbehalf", "self");
        return profileReply(p, "Profile saved.");
    }

    Reply uploadImage(User u, Map<String, String> q, Upload file) throws IOException {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        if (file == null || file.bytes.length == 0) return error(400, "No image received.");
        // The file is saved before choosing where its URL goes, so the upload is stored in all
        // three cases below.
        String url = s.saveUpload(file.bytes, file.filename, file.contentType);
        // The casts assume the data already holds a picture object with album and pendingAlbum
        // arrays.
        ObjectNode d = p.data, pic = (ObjectNode) d.path("picture");
        // The old selfie URL is read before any change, so the profile picture can be moved off
        // it.
        String selfie = pic.path("selfieURL").asText();
        // A selfie replaces the selfie and thumbnail and puts the profile back under review; an
        // enabled profile's photo goes straight to the album; a disabled profile's photo waits in
        // pendingAlbum until review approves it.
        if ("true".equals(q.get("selfie"))) {
            pic.put("selfieURL", url);
            pic.put("thumbnailURL", url);
            // The main picture follows the new image only if it was empty or still the old selfie,
            // so a photo the user chose is kept.
            if (empty(d.path("profilePicURL").asText()) || d.path("profilePicURL").asText().equals(selfie)) d.put("profilePicURL", url);
            u.selfieVerification = true;
            // A new selfie makes the account pending, disables the profile and clears the reason,
            // which is exactly the state adminReport lists for review.
            u.accountStatus = "pending";
            d.put("enabled", false);
            d.put("reason", "");
        } else if (d.path("enabled").asBoolean()) {
            ((ArrayNode) pic.path("album")).add(url);
            if (empty(d.path("profilePicURL").asText()) || d.path("profilePicURL").asText().equals(selfie)) d.put("profilePicURL", url);
        } else {
            ((ArrayNode) pic.path("pendingAlbum")).add(url);
        }
        ObjectNode reply = obj("profile", s.ownProfile(p), "image", url, "message", "Image uploaded.");
        return ok(reply);
    }

    Reply updateProfile(User u, Map<String, String> q) {
        // Either admin field switches this route into review mode for the profile named by
        // profileID, not the caller's own.
        if (q.containsKey("enabled") || q.containsKey("selfieVerification")) {
            if (!u.isAdmin) return error(403, "Only an admin can review profiles.");
            Profile p = s.profiles.get(q.getOrDefault("profileID", ""));
            if (p == null) return error(404, "Profile not found.");
            review(p, q);
            return profileReply(p, "Profile reviewed.");
        }
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        // Otherwise the only value an owner changes here is the push token.
        if (!empty(q.get("fcmToken"))) p.fcmToken = q.get("fcmToken").trim();
        return profileReply(p, "Profile updated.");
    }

    /** Admin decision: approving enables the profile and verifies the selfie; otherwise a reason is given. */
    void review(Profile p, Map<String, String> q) {
        User owner = s.users.get(p.userId);
        boolean enabled = "true".equals(q.get("enabled"));
        // An explicit selfieVerification is applied first, but approval then forces it to true, so
        // the value only matters on rejection, where it picks which reason text is shown.
        if (q.containsKey("selfieVerification")) owner.selfieVerification = "true".equals(q.get("selfieVerification"));
        p.data.put("enabled", enabled);
        if (enabled) {
            owner.selfieVerification = true;
            owner.accountStatus = "active";
            p.data.put("reason", "");
            // Approval appends every pending photo to the album in their order and then empties
            // pendingAlbum.
            ArrayNode album = Store.array(p.data, "picture", "album"), pending = Store.array(p.data, "picture", "pendingAlbum");
            album.addAll(pending);
            pending.removeAll();
        } else {
            owner.accountStatus = "rejected";
            p.data.put("reason", owner.selfieVerification ? "Your profile was not approved. Please contact us."
                    : "Your selfie could not be verified. Please upload a new selfie.");
        }
    }

    Reply checkProfile(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        if (p == null) return error(404, "Please complete your profile first.");
        double lat = Store.number(q.getOrDefault("lat", "")), lng = Store.number(q.getOrDefault("lng", ""));
        // The location is replaced only when neither coordinate is NaN; otherwise the stored one
        // is kept.
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            ArrayNode loc = p.data.putArray("location");
            // Stored as [lng, lat], longitude first, the GeoJSON order.
            loc.add(lng);
            loc.add(lat);
        }
        // A blocked account is told so in the profile (the card stack then opens the verification screen).
        ObjectNode profile = s.ownProfile(p);
        if (u.blocked) profile.put("blocked", true);
        // Besides the user and profile, the reply carries the same catalogue parts as /getenums.
        return ok(obj("user", s.userJson(u), "profile", profile, "enums", s.catalogue.path("enums"),
                "profileType", s.packages(), "featureSet", s.catalogue.path("featureSet"),
                "storeItem", s.catalogue.path("storeItem"), "message", "Success"));
    }

    Reply finalStep(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        // Copies each key named in Store.FINAL_STEP through Store.set; other sent keys are
        // ignored.
        for (String k : Store.FINAL_STEP) Store.set(p.data, k, q.get(k));
        return profileReply(p, "Profile updated.");
    }

    Reply profileStatus(User u) {
        Profile p = s.profileOf(u);
        if (p == null) return error(404, "Please complete your profile first.");
        boolean status = p.data.path("enabled").asBoolean();
        return ok(obj("status", status, "message", status ? "Your profile is verified." : "Your profile is not verified yet."));
    }

    Reply setProfilePicture(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        String url = q.getOrDefault("profilePicURL", "");
        // Only an album photo or the current selfie can become the profile picture; a pending
        // photo has to be approved first.
        if (!Store.contains(Store.array(p.data, "picture", "album"), url) && !url.equals(p.data.path("picture").path("selfieURL").asText())) {
            return error(400, "This picture is not in your album.");
        }
        p.data.put("profilePicURL", url);
        return profileReply(p, "Profile picture updated.");
    }

    Reply deleteImage(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        String url = q.getOrDefault("imageurl", "");
        ArrayNode album = Store.array(p.data, "picture", "album"), pending = Store.array(p.data, "picture", "pendingAlbum");
        // The photo may be in either list, so removal is tried on both.
        if (!Store.contains(album, url) && !Store.contains(pending, url)) return error(404, "Picture not found.");
        Store.remove(album, url);
        Store.remove(pending, url);
        // If the deleted photo was the profile picture, the first remaining album photo takes its
        // place, or else the selfie URL.
        if (p.data.path("profilePicURL").asText().equals(url)) {
            p.data.put("profilePicURL", album.size() > 0 ? album.get(0).asText() : p.data.path("picture").path("selfieURL").asText());
        }
        // Only URLs under this server's /uploads/ are also dropped from the uploads map and
        // deleted from disk; other URLs just leave the lists.
        if (url.startsWith(s.baseUrl + "/uploads/")) {
            String name = url.substring((s.baseUrl + "/uploads/").length());
            s.uploads.remove(name);
            s.uploadDir.resolve(name).toFile().delete();
        }
        return profileReply(p, "Picture removed.");
    }

    Reply addWali(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        Store.set(p.data, "waliEmail", q.get("email"));
        // wali is true exactly when a non-empty waliEmail is stored after the update.
        p.data.put("wali", !empty(p.data.path("waliEmail").asText()));
        if (!empty(q.get("privacy"))) p.privacy = "true".equals(q.get("privacy"));
        return profileReply(p, "Settings saved.");
    }

    Reply visible(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        if (!empty(q.get("visible"))) p.visible = "true".equals(q.get("visible"));
        return profileReply(p, p.visible ? "Your profile is visible." : "Your profile is hidden.");
    }

    // ---- purchases (no receipt is sent, so nothing can be checked) ----

    Reply purchasePackage(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        // The package is looked up by the typeID sent; days must parse to a positive integer, so
        // "30" or " 30 " is accepted and "0" or "abc" is refused.
        JsonNode pk = s.pkg(q.getOrDefault("typeID", ""));
        if (pk == null) return error(404, "Package not found.");
        int days = integer(q.getOrDefault("days", ""));
        if (days <= 0) return error(400, "Invalid package duration.");
        s.setPackage(p, pk, days);
        // Each purchase is also logged in s.purchases, here with the package name and the number
        // of days.
        purchase(p, "package", pk.path("packageName").asText(), days);
        return profileReply(p, "Package purchased.");
    }

    Reply purchaseSuperSalam(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        int n = integer(q.getOrDefault("supersalamCount", ""));
        if (n <= 0) return error(400, "Invalid amount.");
        // Adds to the bought stock, which is kept apart from the daily supersalamCount;
        // addReaction spends the daily count first.
        p.data.put("purchasedSuperSalam", p.data.path("purchasedSuperSalam").asInt() + n);
        purchase(p, "super salam", "super salam", n);
        return profileReply(p, "Super salaams purchased.");
    }

    Reply purchaseBoost(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        Reply e = notMine(p, q.get("profileID"));
        if (e != null) return e;
        int n = integer(q.getOrDefault("boostPurchased", ""));
        if (n <= 0) return error(400, "Invalid amount.");
        // Adds to the bought boosts; boost spends the boost field before touching these.
        p.data.put("boostPurchased", p.data.path("boostPurchased").asInt() + n);
        purchase(p, "boost", "boost", n);
        return profileReply(p, "Boosts purchased.");
    }

    void purchase(Profile p, String kind, String item, int amount) {
        Purchase pu = new Purchase();
        pu.profileId = p.id;
        pu.kind = kind;
        pu.item = item;
        pu.amount = amount;
        pu.time = Store.now();
        s.purchases.add(pu);
    }

    Reply boost(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        // This route checks the id parameter, not profileID as the other routes do.
        Reply e = notMine(p, q.get("id"));
        if (e != null) return e;
        s.refresh(p);
        long now = System.currentTimeMillis();
        // While a boost is running the reply says so and nothing is spent.
        if (p.boostUntil > now) return profileReply(p, "Already in use");
        ObjectNode d = p.data;
        // Spends from boost before boostPurchased; with both at 0 the reply is still 200, with the
        // message "Boosts Empty".
        if (d.path("boost").asInt() > 0) d.put("boost", d.path("boost").asInt() - 1);
        else if (d.path("boostPurchased").asInt() > 0) d.put("boostPurchased", d.path("boostPurchased").asInt() - 1);
        else return profileReply(p, "Boosts Empty");
        // A boost lasts 30 minutes from now; boostUntil holds epoch milliseconds.
        p.boostUntil = now + 30 * Store.MINUTE;
        return profileReply(p, "Profile Boosted");
    }

    // ---- cards and reactions ----

    Reply searchFilter(User u, Map<String, String> q) {
        Profile p = s.profileOf(u);
        // The parameter checked here is profileId with a lower-case d.
        Reply e = notMine(p, q.get("profileId"));
        if (e != null) return e;
        // The whole query is kept so that undo can run the same search again.
        p.lastSearch = q;
        List<ObjectNode> cards = s.search(p, q);
        // No matches gives a 404 error, not an empty result list.
        if (cards.isEmpty()) return error(404, "There were no matches.");
        ArrayNode result = Store.JSON.createArrayNode().addAll(cards);
        return ok(obj("result", result, "message", cards.size() + " profiles found."));
    }

    Reply addReaction(User u, Map<String, String> q) {
        Profile me = s.profileOf(u);
        Reply e = notMine(me, q.get("profileID"));
        if (e != null) return e;
        Profile other = s.profiles.get(q.getOrDefault("reactedId", ""));
        String type = q.getOrDefault("reaction", "");
        // Reacting to an unknown ID or to one's own profile gives 404.
        if (other == null || other == me) return error(404, "Profile not found.");
        if (!Arrays.asList("salam", "super-salam", "nope", "other").contains(type)) return error(400, "Unknown reaction.");
        // A block on this pair, or a report between the two, refuses any new reaction.
        if (s.blocks.contains(Store.pairKey(me.id, other.id)) || s.reported(me.id, other.id)) {
            return error(403, "You can no longer react to this profile.");
        }
        // Only one reaction per direction is kept; a repeat gets 200 "Already reacted." and spends
        // nothing.
        if (s.reaction(me.id, other.id) != null) return ok(obj("message", "Already reacted."));
        s.refresh(me);
        String filterID = q.get("filterID");
        ObjectNode d = me.data;
        if (type.equals("salam")) {
            // With no salaams left the reply is 204 with an empty body and no content type.
            if (d.path("salamCount").asInt() <= 0) return new Reply(204, null, new byte[0]);
            d.put("salamCount", d.path("salamCount").asInt() - 1);
            Reaction r = react(me, other, "salam", filterID, true);
            Reaction theirs = s.reaction(other.id, me.id);
            // A match needs their earlier reaction to be salam or super-salam, since nope and
            // other are excluded.
            if (theirs != null && !theirs.type.equals("nope") && !theirs.type.equals("other")) {
                // The chat lists the earlier sender first, and both sides are notified of the
                // match.
                Chat c = s.createChat(other.id, me.id);
                r.chatId = c.chatId;
                s.notify(other.id, "match", "Its a match! You and " + s.nameOf(me.id) + " sent each other a salaam.", me.id, c.chatId);
                s.notify(me.id, "match", "Its a match! You and " + s.nameOf(other.id) + " sent each other a salaam.", other.id, c.chatId);
                return ok(obj("message", "Its a match", "chat", s.chatSummary(c, me.id), "filter", s.publicProfile(other)));
            }
            return ok(obj("message", "Salaam sent."));
        }
        if (type.equals("super-salam")) {
            int daily = d.path("supersalamCount").asInt(), bought = d.path("purchasedSuperSalam").asInt();
            // Daily super salaams are spent before bought ones, e.g. daily 0 and bought 2 leaves
            // bought at 1.
            if (daily + bought <= 0) return new Reply(204, null, new byte[0]);
            if (daily > 0) d.put("supersalamCount", daily - 1);
            else d.put("purchasedSuperSalam", bought - 1);
            Reaction r = react(me, other, "super-salam", filterID, true);
            // A super salaam opens a chat at once, without waiting for an answer.
            Chat c = s.createChat(me.id, other.id);
            r.chatId = c.chatId;
            s.notify(other.id, "superSalam", "You have a new super salaam from " + s.nameOf(me.id) + ".", me.id, c.chatId);
            return ok(obj("message", "chat created", "chat", s.chatSummary(c, me.id), "filter", s.publicProfile(other)));
        }
        react(me, other, type, filterID, true);
        return ok(obj("message", "Reaction saved."));
    }

    Reaction react(Profile me, Profile other, String type, String filterID, boolean swipe) {
        Reaction r = new Reaction();
        r.from = me.id;
        r.to = other.id;
        r.type = type;
        // Without a filterID, the pair key of the two profiles is stored instead.
        r.filterID = empty(filterID) ? Store.pairKey(me.id, other.id) : filterID;
        r.time = System.currentTimeMillis();
        // swipe marks reactions made from the card stack; undo only considers these, so an answer
        // given through insertSalam cannot be undone.
        r.swipe = swipe;
        s.reactions.add(r);
        return r;
    }

    Reply insertSalam(User u, Map<String, String> q) {
        Profile me = s.profileOf(u);
        Reply e = notMine(me, q.get("profileID"));
        if (e != null) return e;
        Profile other = s.profiles.get(q.getOrDefault("reactedId", ""));
        if (other == null) return error(404, "Profile not found.");
        Reaction theirs = s.reaction(other.id, me.id);
        // Answering needs an earlier salam from them, no reaction from me yet, and no block on the
        // pair.
        if (theirs == null || !theirs.type.equals("salam") || s.reaction(me.id, other.id) != null
                || s.blocks.contains(Store.pairKey(me.id, other.id))) {
            return error(404, "This salaam is no longer available.");
        }
        String type = q.getOrDefault("reaction", "");
        if (type.equals("nope")) {
            react(me, other, "nope", null, false);
            return ok(obj("message", "Salaam declined."));
        }
        // Only nope or salam are accepted as answers; nope records the decline and opens no chat.
        if (!type.equals("salam")) return error(400, "Unknown reaction.");
        Reaction r = react(me, other, "salam", null, false);
        Chat c = s.createChat(other.id, me.id);
        r.chatId = c.chatId;
        s.notify(other.id, "match", "Its a match! You and " + s.nameOf(me.id) + " sent each other a salaam.", me.id, c.chatId);
        return ok(obj("message", "chat created", "chat", s.chatSummary(c, me.id), "filter", s.publicProfile(other)));
    }

    Reply undo(User u, Map<String, String> q) {
        Profile me = s.profileOf(u);
        Reply e = notMine(me, q.get("profileID"));
        if (e != null) return e;
        JsonNode pk = s.pkg(me.data.path("type").asText());
        // Undo is allowed only when the profile's package has its undos flag set.
        if (pk == null || !pk.path("undos").asBoolean()) return error(403, "Please upgrade to undo.");
        Reaction last = null;
        // Picks my latest swipe; because of >=, the later entry in the list wins when two times
        // are equal.
        for (Reaction r : s.reactions) if (r.from.equals(me.id) && r.swipe && (last == null || r.time >= last.time)) last = r;
        // Refused when the pair is blocked or reported, or when that reaction's chat already has
        // messages.
        if (last == null || s.blocks.contains(Store.pairKey(me.id, last.to)) || s.reported(me.id, last.to)
                || (last.chatId != null && !s.messagesOf(last.chatId).isEmpty())) {
            return error(404, "Nothing to undo.");
        }
        s.reactions.remove(last);
        s.refresh(me);
        // The refund goes to the daily counters, whichever stock paid for the reaction.
        if (last.type.equals("salam")) me.data.put("salamCount", me.data.path("salamCount").asInt() + 1);
        if (last.type.equals("super-salam")) me.data.put("supersalamCount", me.data.path("supersalamCount").asInt() + 1);
        if (last.chatId != null) s.chats.remove(last.chatId);
        ArrayNode result = Store.JSON.createArrayNode();
        Profile other = s.profiles.get(last.to);
        // The undone profile's card goes first, then the last search is run again without it, so
        // that card comes back on top.
        if (other != null) result.add(s.card(me, other));
        for (ObjectNode c : s.search(me, me.lastSearch)) if (other == null || !c.path("filterProfileID").asText().equals(other.id)) result.add(c);
        if (result.size() == 0) return error(404, "Nothing to undo.");
        return ok(obj("result", result, "message", "Undone."));
    }

    Reply getMatch(User u, String[] ids) {
        Profile me = s.profileOf(u);
        if (me == null) return error(404, "Please complete your profile first.");
        if (ids.length == 0) return error(404, "Profile not found.");
        // My ID is removed from the first part, and if nothing remains, the second part is used
        // the same way to name the other profile.
        String first = ids[0].replace(me.id, "");
        String otherId = !first.isEmpty() ? first : (ids.length > 1 ? ids[1].replace(me.id, "") : "");
        Profile other = s.profiles.get(otherId);
        if (other == null) return error(404, "Profile not found.");
        // Access needs a chat, or a reaction in either direction, between the two profiles.
        if (s.chatBetween(me.id, other.id) == null && s.reaction(me.id, other.id) == null && s.reaction(other.id, me.id) == null) {
            return error(403, "You are not connected with this profile.");
        }
        return ok(obj("profile", s.publicProfile(other), "message", "Success"));
    }

    // ---- chats ----

    Reply getAllChats(User u, String profileID) {
        Profile me = s.profileOf(u);
        Reply e = notMine(me, profileID.isEmpty() ? null : profileID);
        if (e != null) return e;
        List<Chat> mine = new ArrayList<>();
        // Unmatched chats are left out, and the rest are sorted with the newest lastTime first.
        for (Chat c : s.chats.values()) if (!c.unmatched && (c.a.equals(me.id) || c.b.equals(me.id))) mine.add(c);
        mine.sort((x, y) -> y.lastTime.compareTo(x.lastTime));
        ArrayNode chat = Store.JSON.createArrayNode(), salam = Store.JSON.createArrayNode();
        for (Chat c : mine) chat.add(s.chatSummary(c, me.id));
        for (Reaction r : s.reactions) {
            Profile from = s.profiles.get(r.from);
            if (!r.to.equals(me.id) || !r.type.equals("salam") || from == null) continue;
            if (s.reaction(me.id, r.from) != null || s.chatBetween(me.id, r.from) != null) continue;
            if (s.blocks.contains(Store.pairKey(me.id, r.from)) || s.reported(me.id, r.from)) continue;
            ObjectNode p = s.publicProfile(from);
            p.put("filterID", Store.pairKey(me.id, from.id));
            salam.add(p);
        }
        return ok(obj("chat", chat, "salam", salam));
    }

    Reply getMessages(User u, Map<String, String> q) {
        Profile me = s.profileOf(u);
        if (me == null) return error(404, "Please complete your profile first.");
        Chat c = s.chats.get(q.getOrDefault("chatID", ""));
        if (c == null || c.unmatched) return error(404, "Chat not found.");
        if (!c.a.equals(me.id) && !c.b.equals(me.id)) return error(403, "This is not your chat.");
        List<Message> list = s.messagesOf(c.chatId);
        ArrayNode chat = Store.JSON.createArrayNode();
        // skip drops that many entries from the start of messagesOf's list, and a negative or
        // unparsable value counts as 0, e.g. skip 5 of 12 returns the last 7.
        for (int i = Math.max(0, integer(q.getOrDefault("skip", "0"))); i < list.size(); i++) {
            Message m = list.get(i);
            chat.add(obj("message", m.message, "dateTime", m.dateTime, "messageFrom", m.messageFrom));
        }
        return ok(obj("chat", chat));
    }

    Reply sendImage(Upload file) throws IOException {
        if (file.bytes.length == 0) return error(400, "No image received.");
        return ok(obj("image", s.saveUpload(file.bytes, file.filename, file.contentType), "message", "Image uploaded."));
    }

    Reply block(User u, Map<String, String> q) {
        Profile me = s.profileOf(u);
        if (me == null) return error(404, "Please complete your profile first.");
        // My ID is removed from filterID, and what remains must be an existing profile ID.
        String other = q.getOrDefault("filterID", "").replace(me.id, "");
        if (!s.profiles.containsKey(other)) return error(404, "Profile not found.");
        String key = Store.pairKey(me.id, other);
        s.blocks.add(key);
        // The chat is looked up under the same pair key and only marked unmatched, so its messages
        // are kept.
        Chat c = s.chats.get(key);
        if (c != null) c.unmatched = true;
        return ok(obj("message", "User Blocked Successfully"));
    }

    // ---- reports and admin ----

    Reply report(User u, Map<String, String> q) {
        Profile me = s.profileOf(u);
        if (me == null) return error(404, "Please complete your profile first.");
        // As in block, my ID is removed from the sent value, and what remains must name an
        // existing profile.
        String against = q.getOrDefault("reportAgainst", "").replace(me.id, "");
        if (!s.profiles.containsKey(against)) return error(404, "Profile not found.");
        Report r = new Report();
        r.id = Store.newId();
        r.by = me.id;
        r.against = against;
        r.issue = q.getOrDefault("issue", "").trim();
        r.time = Store.now();
        s.reports.add(r);
        return ok(obj("message", "Thank you, your report has been sent."));
    }

    Reply adminReport(User u) {
        if (!u.isAdmin) return error(403, "Only an admin can see reports.");
        ArrayNode users = Store.JSON.createArrayNode(), profiles = Store.JSON.createArrayNode();
        ArrayNode pictures = Store.JSON.createArrayNode(), reports = Store.JSON.createArrayNode();
        for (User x : s.users.values()) {
            // Lists non-admin users who are still missing SMS verification, selfie verification or
            // a profile.
            if (!x.isAdmin && (!x.smsVerification || !x.selfieVerification || s.profileOf(x) == null)) users.add(s.userJson(x));
        }
        for (Profile p : s.profiles.values()) {
            // Profiles awaiting review are disabled, have no rejection reason and have a selfie,
            // which is the state uploadImage sets for a new selfie.
            if (!p.data.path("enabled").asBoolean() && p.data.path("reason").asText().isEmpty()
                    && !p.data.path("picture").path("selfieURL").asText().isEmpty()) {
                ObjectNode o = s.ownProfile(p);
                o.put("email", s.users.get(p.userId).email);
                profiles.add(o);
            }
            // Each pending photo is listed with its profile's ID and name, so it can be reviewed
            // one by one.
            for (JsonNode url : Store.array(p.data, "picture", "pendingAlbum")) {
                pictures.add(obj("profileID", p.id, "name", p.data.path("name").asText(), "url", url.asText()));
            }
        }
        for (Report r : s.reports) {
            // Only reports whose status is still "open" are listed.
            if (r.status.equals("open")) {
                reports.add(obj("_id", r.id, "by", r.by, "reportAgainst", r.against, "name", s.nameOf(r.against),
                        "issue", r.issue, "time", r.time, "status", r.status));
            }
        }
        return ok(obj("user", users, "profile", profiles, "picture", pictures, "report", reports));
    }
}
