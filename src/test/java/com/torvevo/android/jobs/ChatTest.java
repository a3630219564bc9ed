/*
 * Exercises live chat between the app and a second member whose side runs through a socket client,
 * Talk. Each test opens that client and closes it with try-with-resources. Members are matched by
 * posting mutual salam reactions to the API. The app reaches a chat from Home by getting a
 * location, opening the chats tab and tapping a name. Checks cover the shown bubbles, what the
 * other side hears, and the messages, uploads and chats the backend store records. They include a
 * backend restart, sending a picture with and without a package that allows it, and unmatching.
 * Because socket messages arrive on other threads, the tests wait with until() rather than a
 * single settle.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.PreviewChatImage;
import com.torvevo.android.activities.ProfileView;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.models.ChatMessage;
import com.torvevo.android.utils.SocketUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Server;
import backend.Store;

/** Chatting live with a match, pictures in the chat, and the chat menu. */
public class ChatTest extends JobTest {

    /** The chat shows its history; text sent by either user appears for both live; an empty message is refused. */
    @Test
    public void chat() throws Exception {
        // Only the first member is approved with a location; the second just has to exist so both
        // sides can react and chat.
        Member amina = approvedMember("Amina", "female", 35.7, 51.4);
        Member bilal = member("Bilal", "male");
        match(amina, bilal);
        // join returns the chat id for the room, say sends a message and returns the reply, and
        // heard collects what this client receives.
        try (Talk his = new Talk(bilal.token, bilal.profileId)) {
            // Both messages are sent before the app opens the chat, so they must reach it as
            // stored history.
            String chatId = his.join(amina.profileId);
            his.say("Salaam Amina");
            his.say("How was your day?");

            HomeActivity home = home(amina);
            ChatActivity chat = openChat(home, 35.7, 51.4, "Bilal");
            assertEquals(Arrays.asList("Salaam Amina", "How was your day?"), bubbles(chat, R.id.message_text));
            click(chat, R.id.enter_chat);
            assertEquals("Can't send empty message", toast());

            type(chat, R.id.chat_edit_text1, "Wa alaikum salaam");
            click(chat, R.id.enter_chat);
            // heard holds his own two messages plus hers, so a size of three means hers has
            // arrived; index 2 is hers.
            until(() -> bubbles(chat, R.id.message_text).size() == 3 && his.heard.size() == 3);
            // Sending also clears the input box.
            assertEquals("", text(chat, R.id.chat_edit_text1));
            assertEquals("Wa alaikum salaam", his.heard.get(2).getString("message"));
            assertEquals(amina.profileId, his.heard.get(2).getString("messageFrom"));

            his.say("Good, alhamdulillah");
            until(() -> bubbles(chat, R.id.message_text).size() == 4);
            assertEquals(Arrays.asList("Salaam Amina", "How was your day?", "Wa alaikum salaam", "Good, alhamdulillah"),
                    bubbles(chat, R.id.message_text));
            // Stored messages keep their send order, each with its sender's profile id.
            List<Store.Message> stored = store.messagesOf(chatId);
            assertEquals(4, stored.size());
            assertEquals(amina.profileId, stored.get(2).messageFrom);
            assertEquals(bilal.profileId, stored.get(3).messageFrom);

            // The backend restarts: the app reconnects and rejoins the open chat by itself.
            Server.start().stop();
            Server.start();
            until(() -> SocketUtils.socket.connected());
            sleep(500); // its rejoin goes out as it connects
            // The other client joins again after the restart before speaking, so the new message
            // reaches the room both sides are in.
            his.join(amina.profileId);
            his.say("Back again");
            // The adapter is read rather than the laid-out rows that bubbles() reads, so the fifth
            // message counts even if it has no row on screen.
            ListView list = chat.findViewById(R.id.chat_list_view);
            until(() -> list.getAdapter().getCount() == 5);
            assertEquals("Back again", ((ChatMessage) list.getAdapter().getItem(4)).getMessageText());

            // Closed, the chat no longer listens on the socket.
            chat.onBackPressed();
            backTo(home);
            // No room listeners may remain once the chat is closed.
            assertTrue(SocketUtils.socket.listeners("room").isEmpty());
        }
    }

    /** A picture sent in the chat shows as an image bubble for both and opens full screen; without pictureInChat: the upgrade screen. */
    @Test
    public void pictureInChat() throws Exception {
        Member amina = approvedMember("Amina", "female", 41.0, 28.9);
        Member bilal = member("Bilal", "male");
        match(amina, bilal);
        try (Talk his = new Talk(bilal.token, bilal.profileId)) {
            String chatId = his.join(amina.profileId);
            HomeActivity home = home(amina);
            ChatActivity chat = openChat(home, 41.0, 28.9, "Bilal");
            attachFromGallery(chat);
            // Without the package, the attachment step leads to the upgrade screen instead of the
            // gallery.
            assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // She buys Gold (pictureInChat), leaves the app and comes back to the chat.
            give(amina, "Zafaf Gold");
            // The three back presses take the app from the chat through Home to closed; launch()
            // then opens Home again from the stored session.
            chat.onBackPressed();
            home.onBackPressed();
            home.onBackPressed();
            ChatActivity again = openChat((HomeActivity) launch(), 41.0, 28.9, "Bilal");
            attachFromGallery(again);
            // The gallery is asked for content with ACTION_GET_CONTENT, and the test answers that
            // request itself.
            ShadowActivity.IntentForResult gallery = shadowOf(again).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
            // A real 40 x 30 JPEG is written to the cache so the app has a readable image to send.
            File photo = new File(app.getCacheDir(), "walima.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(again).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // Waits for one image bubble on the app's side and one message heard on the other.
            until(() -> bubbles(again, R.id.chatImage).size() == 1 && his.heard.size() == 1);

            // Picture messages carry "IMG:" before the uploaded URL, and the store keeps that same
            // prefixed text.
            String url = his.heard.get(0).getString("message").replace("IMG:", "");
            assertTrue(url, url.startsWith(store.baseUrl + "/uploads/"));
            // The upload is stored under the last path segment of its URL.
            assertTrue(store.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1)));
            assertEquals("IMG:" + url, store.messagesOf(chatId).get(0).message);
            bubble(again, 0).findViewById(R.id.chatImage).performClick();
            assertEquals(url, next(PreviewChatImage.class).getIntent().getStringExtra("chatImage"));
        }
    }

    /** In the chat, the name opens the other's profile; unmatch closes the chat and removes it from both lists. */
    @Test
    public void chatMenu() throws Exception {
        Member amina = approvedMember("Amina", "female", 33.5, 36.3);
        Member bilal = member("Bilal", "male"), omar = member("Omar", "male");
        match(amina, bilal);
        // Two matches, so after one is unmatched the chat list still has a row to check.
        match(amina, omar);
        HomeActivity home = home(amina);
        ChatActivity chat = openChat(home, 33.5, 36.3, "Bilal");

        click(chat, R.id.chat_name);
        assertEquals("Bilal", text(next(ProfileView.class), R.id.activity_name));

        click(chat, R.id.menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.unmatch).performClick();
        settle();
        assertEquals("User Blocked Successfully", toast());
        assertTrue(chat.isFinishing());
        backTo(home);
        assertEquals(Arrays.asList("Omar"), names(home));
        // The unmatched member's own chat list from the API is empty too.
        assertEquals(0, bilal.post("/api/getAllChats/" + bilal.profileId).getJSONArray("chat").length());

        // Bilal can no longer write into the closed chat.
        try (Talk his = new Talk(bilal.token, bilal.profileId)) {
            // Joining the unmatched chat gives an empty chat id, and a message sent anyway is
            // answered with a refusal.
            assertEquals("", his.join(amina.profileId));
            JSONObject refused = his.say("Why?");
            assertEquals("Cannot send message.", refused.getString("message"));
        }
        synchronized (store) {
            for (Store.Chat c : store.chats.values()) {
                // Chat ids contain the members' profile ids, which is how the unmatched chat is
                // found; it must be marked unmatched and hold no messages.
                if (c.chatId.contains(bilal.profileId)) {
                    assertTrue(c.unmatched);
                    assertEquals(0, store.messagesOf(c.chatId).size());
                }
            }
        }
    }

    private static void match(Member a, Member b) throws Exception {
        // A salam from each side makes the pair a match; filterID is sent empty.
        a.post("/api/addReaction", "profileID", a.profileId, "reactedId", b.profileId, "filterID", "", "reaction", "salam");
        b.post("/api/addReaction", "profileID", b.profileId, "reactedId", a.profileId, "filterID", "", "reaction", "salam");
    }

    /**
     * Sets the profile's type to the catalogue id of the named package and its accountType to the
     * name, straight in the store. A name not in the catalogue changes nothing.
     */
    private void give(Member m, String packageName) {
        synchronized (store) {
            for (JsonNode p : store.catalogue.path("profileType")) {
                if (!p.path("packageName").asText().equals(packageName)) continue;
                store.profiles.get(m.profileId).data.put("type", p.path("_id").asText()).put("accountType", packageName);
            }
        }
    }

    /** From Home with a location fix: the Matches tab, then a tap on the named chat. */
    private ChatActivity openChat(HomeActivity home, double lat, double lng, String name) {
        // The location is given first, then the chats tab opens. A name not in the list gives
        // index -1, getChildAt returns null and the click throws a NullPointerException.
        locate(lat, lng);
        click(home, R.id.chat);
        ListView list = home.findViewById(R.id.allChatList);
        list.getChildAt(names(home).indexOf(name)).performClick();
        return next(ChatActivity.class);
    }

    private static List<String> names(Activity home) {
        // Reads only the rows currently laid out as children, not every adapter item.
        ListView list = home.findViewById(R.id.allChatList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.chatName)).getText().toString());
        }
        return names;
    }

    private static void attachFromGallery(ChatActivity chat) {
        // The emoji button opens a dialog whose gallery entry starts the picker; settling lets
        // that click take effect.
        click(chat, R.id.emojiButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        settle();
    }

    private static View bubble(ChatActivity chat, int position) {
        // The position counts laid-out rows, not adapter items.
        return ((ListView) chat.findViewById(R.id.chat_list_view)).getChildAt(position);
    }

    /** The texts (or, for images, the views) with this id in the shown bubbles. */
    private static List<String> bubbles(ChatActivity chat, int id) {
        ListView list = chat.findViewById(R.id.chat_list_view);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Rows without a view of this id are skipped, so passing chatImage counts only image
            // bubbles, each listed as "image".
            if (view != null) found.add(view instanceof TextView ? ((TextView) view).getText().toString() : "image");
        }
        return found;
    }

    /** Settles until the condition holds: socket messages arrive on other threads. */
    private static void until(BooleanSupplier condition) {
        // Waits up to 15 seconds of wall time, settling between checks; the final assert fails
        // with "timed out" if the condition still does not hold.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) settle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
