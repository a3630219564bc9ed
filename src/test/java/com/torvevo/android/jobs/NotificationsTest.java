/*
 * Drives the app under Robolectric against the test backend and a live socket.io server to check
 * that messages, super salaams and mutual salams raise in-app badges, toasts and device
 * notifications, and that tapping a notification leads through HomeActivity to the right dialog or
 * chat. Each test makes members with approvedMember and signs one in through signedIn, which needs
 * a location fix and a connected SocketUtils.socket. The other members then act over HTTP posts or
 * their own sockets from chatOf. Sockets opened by chatOf go into a shared list that is emptied by
 * disconnecting after every test. All waiting goes through until, which idles the main looper and
 * retries a condition for up to 15 seconds.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.ProfileView;
import com.torvevo.android.dialogActivities.NewMatchActivity;
import com.torvevo.android.dialogActivities.SuperSalamActivity;
import com.torvevo.android.fragments.CardStack3Fragment;
import com.torvevo.android.models.Profile;
import com.torvevo.android.utils.SocketUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

/** Live notifications of new messages, super salaams and matches, and the screens they open. */
public class NotificationsTest extends JobTest {

    /**
     * All members here are created and located at this one point.
     */
    private static final double LAT = 51.5, LNG = -0.12;
    /** The age of every member: they are all born on 1995-04-02 (see Member). */
    private static final int AGE = Period.between(LocalDate.of(1995, 4, 2), LocalDate.now()).getYears();
    /**
     * Sockets opened by chatOf, kept so that closeSockets can disconnect them; without it a
     * member's connection from one test would stay open into the next.
     */
    private final List<Socket> sockets = new ArrayList<>();

    @After
    public void closeSockets() {
        for (Socket socket : sockets) socket.disconnect();
    }

    /** A message shows the chat badge on Home; in the background a device notification reopens Home with it. */
    @Test
    public void inAppNotifications() throws Exception {
        // pictured gives Bilal a stored photo URL, which the dialogs in the other tests wait to
        // see loaded.
        Member bilal = pictured(approvedMember("Bilal", "male", LAT, LNG));
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        HomeActivity home = signedIn(amina);

        // Sent while Amina is in the app, so it shows as a toast rather than a device
        // notification.
        bilal.post("/api/addReaction", "profileID", bilal.profileId, "reactedId", amina.profileId, "reaction", "super-salam");
        until("super salaam toast", () -> ("You have a new super salaam from Bilal.").equals(toast()));

        // Bilal's own connection, already joined to the chat with Amina, through which every
        // message below is sent.
        Socket socket = chatOf(bilal, amina);
        // His message while she has his chat open shows there alone; once she has closed it, his chat still notifies.
        click(home, R.id.chat);
        ((ListView) home.findViewById(R.id.allChatList)).getChildAt(0).performClick();
        // next returns the activity the click started, here the chat with Bilal.
        ChatActivity chat = next(ChatActivity.class);
        say(socket, bilal, "Salaam");
        until("the message in the chat", () -> ((ListView) chat.findViewById(R.id.chat_list_view)).getCount() == 1);
        // Waiting and settling before she leaves lets whatever that message triggers be handled
        // while the chat is still open, so it cannot add to the badge counts checked below.
        sleep(300); // its notification follows it
        settle();
        chat.onBackPressed();
        backTo(home);
        home.onBackPressed(); // to the cards
        say(socket, bilal, "Salaam Amina");
        // The badge counts as shown only once it is attached to a parent view.
        until("badge on the chats icon", () -> SocketUtils.badgeView != null && SocketUtils.badgeView.getParent() != null);
        // The latest toast is still the super salaam one.
        assertEquals("You have a new super salaam from Bilal.", toast());
        say(socket, bilal, "How are you?");
        // contentEquals is used because getText returns a CharSequence, not a String.
        until("two unread", () -> "2".contentEquals(SocketUtils.badgeView.getText()));
        click(home, R.id.chat);
        assertNull("the chats page clears the badge", SocketUtils.badgeView.getParent());
        // Three messages are stored by now: "Salaam", "Salaam Amina" and "How are you?".
        assertEquals(3, store.messagesOf(pairKey(amina.profileId, bilal.profileId)).size());

        // With the app closed, the next message must arrive as a device notification instead of a
        // badge.
        closeApp();
        say(socket, bilal, "Are you there?");
        Notification notification = until("device notification", () -> notification("new message"));
        assertEquals("You have a new message from Bilal.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the notification's PendingIntent acts as the user's tap on it.
        notification.contentIntent.send();
        next(HomeActivity.class);
        // The reopened Home needs a location fix again before it goes on.
        locate(LAT, LNG);
        assertEquals("You have a new message from Bilal.", toast());
        // After the notification, the badge lives on the cards fragment's static badge view.
        assertNotNull("the chats icon shows the badge", CardStack3Fragment.badgeView.getParent());

        // Message alerts switched off in the settings: the next message rings nothing.
        new Profile(app).setMessages(false);
        // Backgrounded again, so that any alert for the next message would have to be a device
        // notification.
        closeApp();
        say(socket, bilal, "Salaam?");
        // Five messages: the three above plus "Are you there?" and "Salaam?".
        until("the message is stored", () -> store.messagesOf(pairKey(amina.profileId, bilal.profileId)).size() == 5);
        // Extra time for a late notification to arrive before the count is checked.
        waitFor(500);
        // Only the notification for "Are you there?" is still there, so the last message posted
        // none.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    /** A super salaam notification opens SuperSalamActivity with the sender; yes opens his chat. */
    @Test
    public void receivedSuperSalam() throws Exception {
        Member bilal = pictured(approvedMember("Bilal", "male", LAT, LNG));
        Member danyal = pictured(approvedMember("Danyal", "male", LAT, LNG));
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        signedIn(amina);
        // Closed before the reactions, so both arrive as device notifications.
        closeApp();

        bilal.post("/api/addReaction", "profileID", bilal.profileId, "reactedId", amina.profileId, "reaction", "super-salam");
        danyal.post("/api/addReaction", "profileID", danyal.profileId, "reactedId", amina.profileId, "reaction", "super-salam");
        // Both notifications must be posted; only Bilal's is opened.
        Notification fromBilal = until("notification", () -> notification("from Bilal"));
        until("second notification", () -> notification("from Danyal"));
        fromBilal.contentIntent.send();
        next(HomeActivity.class);
        locate(LAT, LNG);

        // Home opens the super salaam dialog for the notification it was started from.
        SuperSalamActivity dialog = next(SuperSalamActivity.class);
        assertEquals("Bilal - " + AGE, text(dialog, R.id.ssaNameAge));
        // The photo loads in the background, so it is polled for.
        until("his photo", () -> showsPhoto(dialog.findViewById(R.id.ssaImage)));
        // The profile opens on top while the dialog stays, so its yes button is still clicked
        // below.
        click(dialog, R.id.ssViewProfile);
        assertEquals("Bilal", text(next(ProfileView.class), R.id.activity_name));

        click(dialog, R.id.yes);
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Bilal", text(chat, R.id.chat_name));
        assertEquals(pairKey(amina.profileId, bilal.profileId), chat.getIntent().getStringExtra("chatId"));
        // Exactly two stored chats carry Amina's id.
        assertEquals(2, store.chats.values().stream().filter(c -> c.chatId.contains(amina.profileId)).count());

        // Danyal unmatched before she says yes to his: the HUD ends and no chat opens.
        danyal.post("/api/block", "filterID", amina.profileId);
        // The filter id in Bilal's dialog has his id in it; swapping Danyal's id in gives the id
        // of Danyal's pair, which he has just blocked.
        String filterId = dialog.getIntent().getStringExtra("filterId");
        closeApp();
        SuperSalamActivity gone = open(SuperSalamActivity.class, new Intent(app, SuperSalamActivity.class)
                .putExtra("filterId", filterId.replace(bilal.profileId, danyal.profileId)));
        click(gone, R.id.yes);
        // The dialog is closed and nothing is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A match notification opens NewMatchActivity with the match and a way into the chat. */
    @Test
    public void newMatch() throws Exception {
        Member bilal = pictured(approvedMember("Bilal", "male", LAT, LNG));
        Member danyal = pictured(approvedMember("Danyal", "male", LAT, LNG));
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        signedIn(amina);
        closeApp();

        // A salam each way between Amina and each man makes a match.
        for (Member man : new Member[]{bilal, danyal}) {
            amina.post("/api/addReaction", "profileID", amina.profileId, "reactedId", man.profileId, "reaction", "salam");
            man.post("/api/addReaction", "profileID", man.profileId, "reactedId", amina.profileId, "reaction", "salam");
        }
        Notification withBilal = until("match notification", () -> notification("You and Bilal"));
        Notification withDanyal = until("second match notification", () -> notification("You and Danyal"));
        // The two matches leave two stored chats with Amina's id.
        assertEquals(2, store.chats.values().stream().filter(c -> c.chatId.contains(amina.profileId)).count());

        // Bilal unmatches before Amina answers: his chat is gone.
        bilal.post("/api/block", "profileID", bilal.profileId, "filterID", pairKey(amina.profileId, bilal.profileId));
        withBilal.contentIntent.send();
        next(HomeActivity.class);
        locate(LAT, LNG);
        NewMatchActivity match = next(NewMatchActivity.class);
        assertEquals("Bilal - " + AGE, text(match, R.id.nmNameAge));
        click(match, R.id.nmChat);
        // The match dialog reports the deleted chat with a toast and opens nothing.
        assertEquals("Chat not found.", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        closeApp();
        withDanyal.contentIntent.send();
        next(HomeActivity.class);
        locate(LAT, LNG);
        match = next(NewMatchActivity.class);
        assertEquals("Danyal - " + AGE, text(match, R.id.nmNameAge));
        // An effectively final copy, because the lambda below cannot capture the reassigned match.
        NewMatchActivity shown = match;
        until("his photo", () -> showsPhoto(shown.findViewById(R.id.nmImage)));
        click(match, R.id.nmChat);
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Danyal", text(chat, R.id.chat_name));
        assertEquals(pairKey(amina.profileId, danyal.profileId), chat.getIntent().getStringExtra("chatId"));
    }

    /** Logs the member in, gives the device a fix and waits for the live connection. */
    private HomeActivity signedIn(Member member) {
        HomeActivity home = home(member);
        locate(LAT, LNG);
        // Waits for the app's own socket, the one that receives the live notifications.
        until("socket connected", () -> SocketUtils.socket != null && SocketUtils.socket.connected());
        return home;
    }

    /** A stored profile picture (one the backend serves). */
    private Member pictured(Member member) {
        // Changes to the store are made under its lock, as everywhere else in these tests.
        synchronized (store) {
            // The URL points into the backend's assets, so the picture can actually load.
            store.profiles.get(member.profileId).data.put("profilePicURL", store.baseUrl + "/assets/3aa655.png");
        }
        return member;
    }

    /** The member's own socket.io connection, joined to his chat with the other. */
    private Socket chatOf(Member member, Member other) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew makes socket.io open its own connection instead of reusing a cached manager for
        // the same URL, so this member does not share the app's socket.
        options.forceNew = true;
        // The member's token in the query string signs the connection in as him.
        options.query = "token=" + member.token;
        options.transports = new String[]{WebSocket.NAME}; // as Talk does
        Socket socket = IO.socket(System.getProperty("socket.url"), options);
        sockets.add(socket);
        final List<Object> joined = new ArrayList<>();
        // Once connected, startChat is sent with the other's id; its acknowledgement puts the
        // first reply argument into joined.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("startChat", new Object[]{other.profileId}, reply -> joined.add(reply[0])));
        socket.connect();
        until("joined the chat", () -> !joined.isEmpty());
        // The reply is the chat id, which must equal the pair key of the two profiles.
        assertEquals(pairKey(member.profileId, other.profileId), joined.get(0));
        return socket;
    }

    /** The backend's id of the chat of two profiles (also its filter id). */
    private static String pairKey(String a, String b) {
        // The smaller id goes first, so both orders give one key: pairKey("b1", "a2") and
        // pairKey("a2", "b1") are both "a2b1".
        return a.compareTo(b) <= 0 ? a + b : b + a;
    }

    private static void say(Socket socket, Member member, String text) throws Exception {
        // A chat message is sent on the "room" event as JSON with the text and the sender's
        // profile id.
        socket.emit("room", new JSONObject().put("text", text).put("myId", member.profileId));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted device notification whose text contains the given words, or null. */
    private Notification notification(String words) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so it is skipped instead of
            // throwing.
            if (String.valueOf(n.extras.getString(Notification.EXTRA_TEXT)).contains(words)) return n;
        }
        return null;
    }

    /** Runs the main looper until the condition holds (or its value is not null), at most 15 s. */
    private static <T> T until(String what, Callable<T> condition) {
        // The 15 seconds are real time, measured on the wall clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso delivers its batches after 200 ms
            try {
                T value = condition.call();
                // A condition succeeds with any value but null or FALSE; e.g. a Boolean TRUE or a
                // found Notification is returned as it is.
                if (value != null && !Boolean.FALSE.equals(value)) return value;
            } catch (Exception ignored) {
                // not there yet
            }
            // The real sleep gives socket and HTTP threads time to run; a condition that throws,
            // such as on a null badgeView, just counts as not yet.
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
