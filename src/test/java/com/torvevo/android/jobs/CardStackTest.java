package com.torvevo.android.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.SearchFiltersActivity;
import com.torvevo.android.dialogActivities.ProfileVerificationActivity;
import com.torvevo.android.dialogActivities.StoreItemActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.fragments.CardStack3Fragment;
import com.torvevo.android.utils.PrefsUtils;

import com.fasterxml.jackson.databind.JsonNode;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The card stack on the home screen, and the reactions, undo and boost on it. */
public class CardStackTest extends JobTest {

    /** The age the cards show for the members' date of birth (1995-04-02). */
    private static final int AGE = Period.between(LocalDate.of(1995, 4, 2), LocalDate.now()).getYears();

    /** Cards of nearby matching profiles; none: "no matches" and a way to the filters; blocked: verification. */
    @Test
    public void cardStack() throws Exception {
        approvedMember("Bilal", "male", 64.15, -21.94);
        Member hamza = approvedMember("Hamza", "male", 64.13, -21.9);
        hamza.post("/api/finalStep", "profileID", hamza.profileId, "ethnicity", "punjabi", "aboutMe", "Engineer in Leeds.");
        approvedMember("Yusuf", "male", 59.91, 10.75); // too far away
        approvedMember("Fatima", "female", 64.14, -21.94); // not a match for a woman
        Member amina = approvedMember("Amina", "female", 60.0, -40.0);
        View stack = cards(home(amina));
        locate(64.14, -21.94);
        assertEquals(asList("Bilal - " + AGE, "Hamza - " + AGE), names(stack));
        assertTrue(stack.findViewById(R.id.reactionsLayout).isShown());
        View hamzaCard = holder(stack, 1).itemView;
        assertEquals("Engineer in Leeds.", text(hamzaCard, R.id.card_about_me));
        assertTrue(text(hamzaCard, R.id.otherDetails).contains("Ethnicity: Punjabi"));
        assertEquals("[-21.94,64.14]", store.profiles.get(amina.profileId).data.path("location").toString());

        signOut();
        Member zainab = approvedMember("Zainab", "female", -77.85, 166.67);
        HomeActivity home = home(zainab);
        stack = cards(home);
        locate(-77.85, 166.67);
        assertEquals("There were no matches, click below to change your filter.", text(stack, R.id.searchStatus));
        tap(stack, R.id.changeFilters);
        next(SearchFiltersActivity.class);

        synchronized (store) {
            store.userByEmail(zainab.email).blocked = true;
        }
        HomeActivity.setSent(false);
        launch();
        locate(-77.85, 166.67);
        assertEquals("Your profile has been blocked by admin. Please reverify.", toast());
        next(ProfileVerificationActivity.class);
        assertNull("the verification screen stays", shadowOf(app).getNextStartedActivity());
    }

    /** A closed home screen takes no more location fixes; the next one checks the profile on the home screen open now. */
    @Test
    public void onlyTheOpenHomeScreenTakesTheFix() throws Exception {
        Member zainab = approvedMember("Zainab", "female", -33.87, 151.21);
        Fragment closed = cardPage(home(zainab)); // closed before any fix arrives
        synchronized (store) {
            store.userByEmail(zainab.email).blocked = true;
        }
        launch(); // the stored session opens Home again
        assertFalse("the closed card page hears no more events", EventBus.getDefault().isRegistered(closed));
        locate(-33.87, 151.21);
        next(ProfileVerificationActivity.class);
    }

    /** Swipes and buttons record nope, salam and super salam; the super salam opens its chat; the limit opens the store. */
    @Test
    public void reactToCards() throws Exception {
        Member bilal = approvedMember("Bilal", "male", -54.79, -68.3);
        Member hamza = approvedMember("Hamza", "male", -54.81, -68.31);
        Member yusuf = approvedMember("Yusuf", "male", -54.8, -68.28);
        Member omar = approvedMember("Omar", "male", -54.82, -68.32);
        Member amina = approvedMember("Amina", "female", -54.8, -68.3);
        View stack = cards(home(amina));
        locate(-54.8, -68.3);
        List<String> all = asList("Bilal - " + AGE, "Hamza - " + AGE, "Yusuf - " + AGE, "Omar - " + AGE);
        assertEquals(all, names(stack));

        drag(stack, -30); // too short: the card comes back
        assertEquals(all, names(stack));
        assertNull(store.reaction(amina.profileId, bilal.profileId));
        drag(stack, -400);
        assertEquals("nope", store.reaction(amina.profileId, bilal.profileId).type);
        assertEquals("Hamza - " + AGE, names(stack).get(0));
        tap(stack, R.id.tick);
        assertEquals("salam", store.reaction(amina.profileId, hamza.profileId).type);

        tap(stack, R.id.star);
        String chatId = store.reaction(amina.profileId, yusuf.profileId).chatId;
        assertTrue(store.chats.containsKey(chatId));
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Yusuf", text(chat, R.id.chat_name));
        assertEquals(chatId, chat.getIntent().getStringExtra("chatId"));

        tap(stack, R.id.star);
        assertEquals("You have reached the daily limit. Please Upgrade!", toast());
        assertNull(store.reaction(amina.profileId, omar.profileId));
        assertEquals(asList("Omar - " + AGE), names(stack));
        assertEquals("super salam", next(StoreItemActivity.class).getIntent().getStringExtra("selectedStoreItem"));
    }

    /** Undo asks to upgrade without a package that has undos; with one, the last card comes back. */
    @Test
    public void undo() throws Exception {
        Member bilal = approvedMember("Bilal", "male", 64.19, -51.72);
        approvedMember("Hamza", "male", 64.17, -51.7);
        Member amina = approvedMember("Amina", "female", 64.18, -51.72);
        View stack = cards(home(amina));
        locate(64.18, -51.72);
        tap(stack, R.id.undo);
        assertEquals("Undo your last move by upgrading to Zafaf Gold", toast());

        // The Gold package (it has undos) is bought as the upgrade screen's purchase would record it.
        amina.post("/api/purchasePackage", "profileID", amina.profileId, "typeID", packageId("Zafaf Gold"), "days", "30");
        click(next(UpgradeActivity.class), R.id.close);
        waitFor(500);
        tap(stack, R.id.cross);
        assertEquals("nope", store.reaction(amina.profileId, bilal.profileId).type);
        assertEquals(asList("Hamza - " + AGE), names(stack));
        tap(stack, R.id.undo);
        assertEquals(asList("Bilal - " + AGE, "Hamza - " + AGE), names(stack));
        assertNull(store.reaction(amina.profileId, bilal.profileId));
    }

    /** Without boosts the boost store opens; a bought boost shows the boost dialog counting down. */
    @Test
    public void boost() throws Exception {
        approvedMember("Bilal", "male", 78.23, 15.65);
        Member amina = approvedMember("Amina", "female", 78.22, 15.65);
        View stack = cards(home(amina));
        locate(78.22, 15.65);
        tap(stack, R.id.boost);
        assertEquals("Boost your profile and get more matches by upgrading to Zafaf Gold", toast());
        assertEquals("boost", next(StoreItemActivity.class).getIntent().getStringExtra("selectedStoreItem"));

        // One boost is bought, as the boost store's purchase would record it.
        amina.post("/api/purchaseBoost", "profileID", amina.profileId, "boostPurchased", "1");
        tap(stack, R.id.boost);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Boost Ends In 30:00 !!", ((TextView) dialog.findViewById(R.id.boostTimer)).getText().toString());
        waitFor(2000);
        assertEquals("Boost Ends In 29:58 !!", ((TextView) dialog.findViewById(R.id.boostTimer)).getText().toString());
        waitFor(1500);
        assertFalse(dialog.isShowing());
        Store.Profile profile = store.profiles.get(amina.profileId);
        assertTrue(profile.boostUntil > System.currentTimeMillis() + 29 * 60000L);
        assertEquals(0, profile.data.path("boostPurchased").asInt());
    }

    private String packageId(String name) {
        for (JsonNode p : store.catalogue.path("profileType")) if (p.path("packageName").asText().equals(name)) return p.path("_id").asText();
        throw new AssertionError("no package " + name);
    }

    /** Taps a view of the card page, as the user would. */
    private static void tap(View stack, int id) {
        View view = stack.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        waitFor(100);
    }

    /** Drags the top card dx pixels sideways with the finger and lets it go. */
    private static void drag(View stack, float dx) {
        RecyclerView cards = stack.findViewById(R.id.frame);
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        waitFor(100);
    }

    /** Forgets the session, as logging out does. */
    private void signOut() {
        closeApp();
        new PrefsUtils(app).deleteAll();
        HomeActivity.setSent(false);
    }

    private static View cards(HomeActivity home) {
        return cardPage(home).getView();
    }

    private static Fragment cardPage(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardStack3Fragment) return f;
        }
        throw new AssertionError("no card stack");
    }

    private static RecyclerView.ViewHolder holder(View stack, int position) {
        return ((RecyclerView) stack.findViewById(R.id.frame)).findViewHolderForAdapterPosition(position);
    }

    /** The names on the cards, top card first. */
    private static List<String> names(View stack) {
        RecyclerView cards = stack.findViewById(R.id.frame);
        List<String> names = new ArrayList<>();
        for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getItemCount(); i++) {
            names.add(text(holder(stack, i).itemView, R.id.card_name));
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
