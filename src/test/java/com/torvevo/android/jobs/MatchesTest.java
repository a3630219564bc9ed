/*
 * Covers matching: a salam from both sides creates a chat, shown in the Matches tab of Home's chat
 * page. A salam from one side only waits in the receiver's Salaams tab, and only Diamond accounts
 * can use that tab. Setup posts reactions and edits profiles in the backend store, messages go
 * through Talk connections, and the assertions read the list rows that are on screen. The list
 * helpers only see the rows that are laid out, so tests that scroll or filter must wait or settle
 * before reading.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.ProfileView;
import com.torvevo.android.dialogActivities.ZafafGoldActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Matches from mutual salams, the matches list, and the received salams. */
public class MatchesTest extends JobTest {

    /** Two users salam each other; the match appears in the Matches tab of both. */
    @Test
    public void mutualSalamMakesAMatch() throws Exception {
        Member bilal = approvedMember("Bilal", "male", -33.9, 18.4);
        Member omar = approvedMember("Omar", "male", -33.9, 18.4);
        Member zaid = approvedMember("Zaid", "male", -33.9, 18.4);
        Member amina = approvedMember("Amina", "female", -33.9, 18.4);
        salam(bilal, amina);
        // Two of the three men send a salam first, so her salam back matches only them.
        salam(omar, amina);

        HomeActivity home = home(amina);
        locate(-33.9, 18.4);
        // Taps the salam button once for each of the three cards, pausing half a second between
        // taps.
        for (int i = 0; i < 3; i++) {
            click(home, R.id.tick);
            waitFor(500);
        }
        click(home, R.id.chat);

        assertEquals(Arrays.asList("Omar", "Bilal"), rows(home, R.id.chatName));
        assertNotNull(chat(amina, bilal));
        assertNotNull(chat(amina, omar));
        // Zaid never sent a salam: hers waits in his salams, and no chat exists.
        assertNull(chat(amina, zaid));
        assertEquals("salam", store.reaction(amina.profileId, zaid.profileId).type);
        // The one-sided salam shows up in the receiver's "salam" list from getAllChats.
        assertEquals("Amina", zaid.post("/api/getAllChats/" + zaid.profileId).getJSONArray("salam").getJSONObject(0).getString("name"));
        JSONArray his = bilal.post("/api/getAllChats/" + bilal.profileId).getJSONArray("chat");
        // The matched man has exactly one chat.
        assertEquals(1, his.length());
        assertEquals("Amina", his.getJSONObject(0).getJSONObject("profile").getString("name"));
    }

    /** The Matches tab lists the chats with name, last message and time; the search box filters them; a tap opens the chat. */
    @Test
    public void matchesList() throws Exception {
        Member amina = approvedMember("Amina", "female", 24.7, 46.7);
        Member bashir = member("Bashir", "male"), bilal = member("Bilal", "male"), omar = member("Omar", "male");
        photo(omar);
        // Every man and the woman salam each other, so all three pairs match, but only one man has
        // a photo.
        for (Member him : Arrays.asList(bashir, bilal, omar)) {
            salam(him, amina);
            salam(amina, him);
        }
        // Try-with-resources closes both connections once the messages are sent. The man who
        // speaks last is the one listed first.
        try (Talk b = new Talk(bilal.token, bilal.profileId); Talk o = new Talk(omar.token, omar.profileId)) {
            b.join(amina.profileId);
            b.say("See you at the class");
            o.join(amina.profileId);
            o.say("Salaam Amina");
        }

        HomeActivity home = home(amina);
        locate(24.7, 46.7);
        click(home, R.id.chat);
        assertEquals(Arrays.asList("Omar", "Bilal", "Bashir"), rows(home, R.id.chatName));
        // The man who sent no message shows an empty last-message text.
        assertEquals(Arrays.asList("Salaam Amina", "See you at the class", ""), rows(home, R.id.lastTextMessage));
        assertEquals(chat(amina, omar).lastTime, rows(home, R.id.lastTextDate).get(0));

        // Photos load asynchronously, so this waits until the first row shows one.
        until("his photo", () -> showsPhoto(row(home, 0).findViewById(R.id.chatProfilePic)));
        // Lowercase "b" matches the two names starting with "B", so the filter ignores case.
        assertEquals(Arrays.asList("Bilal", "Bashir"), search(home, "b", 2));
        // The row view that showed a photo now belongs to a man without one, and it must clear the
        // old image.
        assertFalse("Omar's row, now Bilal's, drops his photo", showsPhoto(row(home, 0).findViewById(R.id.chatProfilePic)));
        assertEquals(Arrays.asList("Bilal"), search(home, "bil", 1));
        assertEquals(0, search(home, "Zaid", 0).size());
        // An empty query brings all three chats back.
        assertEquals(3, search(home, "", 3).size());

        // After the filter is cleared, row 1 is the second chat listed, the one whose id the chat
        // screen must receive.
        row(home, 1).performClick();
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Bilal", text(chat, R.id.chat_name));
        assertEquals(chat(amina, bilal).chatId, chat.getIntent().getStringExtra("chatId"));
        assertEquals(bilal.profileId, chat.getIntent().getStringExtra("hisId"));
    }

    /** Diamond accounts list received salams (salam back opens the chat, nope removes it, a tap opens the profile); others get the upsell page. */
    @Test
    public void yourSalaams() throws Exception {
        Member amina = approvedMember("Amina", "female", 30.0, 31.2);
        Member bilal = member("Bilal", "male"), omar = member("Omar", "male"), zaid = member("Zaid", "male");
        for (Member him : Arrays.asList(bilal, omar, zaid)) {
            photo(him);
            salam(him, amina);
        }

        HomeActivity home = home(amina);
        locate(30.0, 31.2);
        click(home, R.id.chat);
        salaamsTab(home);
        assertEquals("Please Upgrade First", toast());
        // Without Diamond the tab only shows a toast and the upgrade page, not the list.
        assertNull(home.findViewById(R.id.allChatList));
        click(home, R.id.upgrade);
        Intent upsell = shadowOf(app).getNextStartedActivity();
        assertEquals(ZafafGoldActivity.class.getName(), upsell.getComponent().getClassName());
        // The upsell screen is opened with the Diamond package already selected.
        assertEquals("Zafaf Diamond", new JSONObject(upsell.getStringExtra("selectedPackage")).getString("packageName"));

        give(amina, "Zafaf Diamond");
        home.onBackPressed();
        home.onBackPressed();
        // Back twice leaves Home. The relaunch reloads the profile with the new package.
        home = (HomeActivity) launch();
        locate(30.0, 31.2);
        click(home, R.id.chat);
        salaamsTab(home);
        assertEquals(Arrays.asList("Bilal", "Omar", "Zaid"), rows(home, R.id.chatName));

        // Each row acts on its own salam, not on the last row drawn.
        row(home, 0).findViewById(R.id.nope).performClick();
        settle();
        assertEquals("nope", store.reaction(amina.profileId, bilal.profileId).type);
        row(home, 2).performClick();
        assertEquals("Zaid", text(next(ProfileView.class), R.id.activity_name));
        row(home, 1).findViewById(R.id.salam).performClick();
        settle();
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Omar", text(chat, R.id.chat_name));
        assertEquals(chat(amina, omar).chatId, chat.getIntent().getStringExtra("chatId"));
        // A nope creates no chat.
        assertNull(chat(amina, bilal));

        click(home, R.id.settings);
        click(home, R.id.chat);
        // Switching pages reloads both tabs. The man salamed back moved to Matches and the
        // rejected one is gone, so only one salam is left waiting.
        assertEquals(Arrays.asList("Omar"), rows(home, R.id.chatName));
        salaamsTab(home);
        assertEquals(Arrays.asList("Zaid"), rows(home, R.id.chatName));

        // More salams than the list shows at once: a row scrolled into view shows and opens its own sender.
        for (String name : Arrays.asList("Adam", "Hasan", "Idris", "Jamal", "Karim", "Musa", "Nabil", "Rami", "Samir", "Tariq")) {
            Member him = member(name, "male");
            // One sender has no photo, so his row can be checked for a stale image.
            if (!name.equals("Tariq")) photo(him); // Tariq has none
            salam(him, amina);
        }
        click(home, R.id.settings);
        click(home, R.id.chat);
        salaamsTab(home);
        ListView list = home.findViewById(R.id.allChatList);
        // Eleven salams are in the adapter, but fewer row views exist, so rows are recycled while
        // scrolling.
        assertTrue(list.getCount() == 11 && list.getChildCount() < 11);
        until("the photos", () -> showsPhoto(list.getChildAt(0).findViewById(R.id.chatProfilePic)));
        // Scrolls by 100 pixels at a time, at most 20 times, until position 10, the eleventh and
        // last item, is visible.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < 10; i++) list.scrollListBy(100);
        settle();
        List<String> shown = rows(home, R.id.chatName);
        assertEquals("Tariq", shown.get(shown.size() - 1));
        // The last row shown belongs to the sender without a photo. Its recycled view must not
        // keep another sender's image.
        assertFalse(showsPhoto(row(home, shown.size() - 1).findViewById(R.id.chatProfilePic)));
        row(home, shown.size() - 1).performClick();
        assertEquals("Tariq", text(next(ProfileView.class), R.id.activity_name));
    }

    private static void salam(Member from, Member to) throws Exception {
        // Posts a salam reaction with an empty filter id.
        from.post("/api/addReaction", "profileID", from.profileId, "reactedId", to.profileId, "filterID", "", "reaction", "salam");
    }

    /**
     * Returns the first chat that is still matched and whose id contains both profile ids, or null
     * if there is none.
     */
    private Store.Chat chat(Member a, Member b) {
        synchronized (store) {
            for (Store.Chat c : store.chats.values()) {
                if (!c.unmatched && c.chatId.contains(a.profileId) && c.chatId.contains(b.profileId)) return c;
            }
        }
        return null;
    }

    /**
     * Sets the type and account type from every catalogue package with this name. An unknown name
     * changes nothing.
     */
    private void give(Member m, String packageName) {
        synchronized (store) {
            for (JsonNode p : store.catalogue.path("profileType")) {
                if (!p.path("packageName").asText().equals(packageName)) continue;
                store.profiles.get(m.profileId).data.put("type", p.path("_id").asText()).put("accountType", packageName);
            }
        }
    }

    /** The profile picture every member gets from the selfie upload of sign-up. */
    private void photo(Member m) {
        synchronized (store) {
            store.profiles.get(m.profileId).data.put("profilePicURL", store.baseUrl + "/assets/3aa655.png");
        }
    }

    /**
     * Tab 1 is the Salaams tab. Settling lets the tab switch and its load finish.
     */
    private static void salaamsTab(Activity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
    }

    /** Types in the search box and answers the names shown once count rows are (the filter runs on its own thread). */
    private static List<String> search(Activity home, String text, int count) {
        type(home, R.id.editText1, text);
        // Polls every 100 ms for up to 5 seconds. After the timeout it still returns whatever is
        // shown, so the caller's assertion reports the mismatch.
        long end = System.currentTimeMillis() + 5000;
        while (rows(home, R.id.chatName).size() != count && System.currentTimeMillis() < end) waitFor(100);
        return rows(home, R.id.chatName);
    }

    private static View row(Activity screen, int position) {
        // The position counts laid-out child views, not adapter items, so it changes when the list
        // scrolls.
        return ((ListView) screen.findViewById(R.id.allChatList)).getChildAt(position);
    }

    /** The texts of a view in each shown row of the list. */
    private static List<String> rows(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.allChatList);
        List<String> texts = new ArrayList<>();
        // Reads only the rows currently laid out, top first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
