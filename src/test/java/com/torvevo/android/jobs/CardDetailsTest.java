/*
 * Checks what a card on the home screen's stack shows, and what happens when a user is reported
 * from a card or from a chat. The first test sets details and album photos for one profile, then
 * opens the card's sliding details panel and the full-screen photo pager. It ends by moving on to
 * a card without photos. The second reports one user from a card and another from the chat menu.
 * It checks the toasts, the screens that close and the reports the backend store keeps. Store data
 * is written or read directly under the store's lock, and the UI is moved on by playing
 * main-looper time.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.PreviewImageActivity;
import com.torvevo.android.dialogActivities.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** A card's details and album, and reporting a user. */
public class CardDetailsTest extends JobTest {

    /** A card's details panel (with Food Preference) and the profile's photos full screen. */
    @Test
    public void cardDetailsAndAlbum() throws Exception {
        // All four members stand within a few hundredths of a degree of each other; the stack is
        // then expected to hold two cards.
        Member me = approvedMember("Yusuf", "male", 69.65, 18.96);
        Member amina = approvedMember("Amina", "female", 69.66, 18.95);
        // These answers appear later with a capital first letter, e.g. "halal only" shows as
        // "Halal only".
        amina.post("/api/finalStep", "profileID", amina.profileId, "foods", "halal only", "drinks", "no",
                "maritalStatus", "never married", "aboutMe", "I like long walks.");
        // Album URLs are added straight into the store's profile JSON, not uploaded through the
        // app.
        addPhotos(amina, store.baseUrl + "/assets/3aa655.png", store.baseUrl + "/assets/d4af37.png");
        approvedMember("Sara", "female", 69.64, 18.97);
        HomeActivity home = home(me);
        // The location is given after the home screen opens, and the cards are read only after it.
        locate(69.65, 18.96);

        RecyclerView stack = home.findViewById(R.id.frame);
        assertEquals(2, stack.getAdapter().getItemCount());
        View card = stack.findViewHolderForAdapterPosition(0).itemView;
        // Age in whole years, so it is one lower until the birthday has passed in the current
        // year.
        int age = Period.between(LocalDate.of(1995, 4, 2), LocalDate.now()).getYears();
        assertEquals("Amina - " + age, text(card, R.id.card_name));
        assertEquals("I like long walks.", text(card, R.id.card_about_me));
        card.findViewById(R.id.cardDetails).performClick();
        // The panel slides rather than jumps, so its frames are played before its label and text
        // are read.
        playFrames(card.findViewById(R.id.sliding_layout));
        assertEquals("Tap to close details", text(card, R.id.tapToOpen));
        String details = text(card, R.id.otherDetails);
        // Each expected line ends in a newline, so the check also confirms the field stands on its
        // own line.
        assertTrue(details, details.contains("Marital Status: Never married\n"));
        assertTrue(details, details.contains("Food Preference: Halal only\n"));
        assertTrue(details, details.contains("Drinks Alcohol: No\n"));

        assertEquals("2", text(card, R.id.numberOfPictures));
        card.findViewById(R.id.backgroundImage).performClick();
        // Recreating the preview, as a rotation does, must keep both photos in the pager.
        PreviewImageActivity preview = recreate(next(PreviewImageActivity.class)); // turned: the photos stay
        ViewPager pager = preview.findViewById(R.id.previewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The counter is 1-based: page index 0 shows "1 / 2".
        assertEquals("1 / 2", text(preview, R.id.imageCount));
        pager.setCurrentItem(1);
        // Settling lets the page change reach the counter before it is read.
        settle();
        assertEquals("2 / 2", text(preview, R.id.imageCount));
        // Viewing the photos leaves the stored album at its two entries.
        synchronized (store) {
            assertEquals(2, store.profiles.get(amina.profileId).data.path("picture").path("album").size());
        }

        // A card without photos shows 0 and its picture opens nothing.
        preview.finish();
        // Sends the top card away; the 500 ms wait lets the stack update before position 0 is read
        // again for the new top card.
        click(home, R.id.cross);
        waitFor(500);
        card = stack.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sara - " + age, text(card, R.id.card_name));
        assertEquals("0", text(card, R.id.numberOfPictures));
        card.findViewById(R.id.backgroundImage).performClick();
        // No activity is started, so the picture of a card without photos leads nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A user reported from a card leaves the stack; one reported from the chat menu closes the chat. */
    @Test
    public void reportAUser() throws Exception {
        // Three approved members close together; the viewing man is expected to see the two women.
        Member me = approvedMember("Bilal", "male", -54.80, -68.30);
        Member amina = approvedMember("Amina", "female", -54.81, -68.31);
        Member hana = approvedMember("Hana", "female", -54.79, -68.29);
        HomeActivity home = home(me);
        locate(-54.80, -68.30);
        RecyclerView stack = home.findViewById(R.id.frame);
        assertEquals(2, stack.getAdapter().getItemCount());

        stack.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reportCard).performClick();
        ReportActivity report = next(ReportActivity.class);
        assertEquals("Amina", text(report, R.id.reportName));
        // Sending with no reason selected records no report.
        click(report, R.id.reportButton);
        assertTrue(reportsBy(me).isEmpty());
        click(report, R.id.spam);
        click(report, R.id.reportButton);
        assertEquals("Amina has been reported successfully.", toast());
        // A report made from a card closes the report screen, and after the wait the reported card
        // has left the stack.
        assertTrue(report.isFinishing());
        waitFor(500);
        assertEquals(1, stack.getAdapter().getItemCount());
        // The first seven characters are the name and its separator, so the age is left out of the
        // check.
        assertEquals("Hana - ", text(stack.findViewHolderForAdapterPosition(0).itemView, R.id.card_name).substring(0, 7));

        // The star reaction opens a chat with the remaining card's user, and the second report is
        // made from that chat's menu.
        click(home, R.id.star);
        ChatActivity chat = next(ChatActivity.class);
        click(chat, R.id.menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        // Settles so the dialog's click has started the report screen before it is looked for.
        settle();
        report = next(ReportActivity.class);
        click(report, R.id.other);
        // With "other" chosen, the typed text becomes the stored issue, as the last check shows.
        type(report, R.id.otherReasons, "Asked me for money.");
        click(report, R.id.reportButton);
        assertEquals("Hana has been reported successfully.", toast());
        assertTrue(report.isFinishing());
        // Reporting from a chat closes the chat as well.
        assertTrue(chat.isFinishing());

        List<Store.Report> reports = reportsBy(me);
        // Reports are read in store order, so the card report comes first and the chat report
        // second.
        assertEquals(2, reports.size());
        assertEquals(amina.profileId + " Spam", reports.get(0).against + " " + reports.get(0).issue);
        assertEquals(hana.profileId + " Asked me for money.", reports.get(1).against + " " + reports.get(1).issue);
    }

    /**
     * Copies the reports whose reporter matches the member's profile id into a new list under the
     * store's lock, so callers read the result without holding it.
     */
    private List<Store.Report> reportsBy(Member member) {
        List<Store.Report> reports = new ArrayList<>();
        synchronized (store) {
            for (Store.Report r : store.reports) if (r.by.equals(member.profileId)) reports.add(r);
        }
        return reports;
    }

    /**
     * Appends each URL to the profile's album array; a profile without that array fails the
     * ArrayNode cast.
     */
    private void addPhotos(Member member, String... urls) {
        synchronized (store) {
            ArrayNode album = (ArrayNode) store.profiles.get(member.profileId).data.path("picture").path("album");
            for (String url : urls) album.add(url);
        }
    }

    /** Robolectric lays views out but never draws them, so a sliding animation needs its frames played. */
    private static void playFrames(View view) {
        // Sixty 16 ms steps give about 960 ms of main-looper time, and computeScroll after each
        // step lets the view advance its scroll for that frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
        settle();
    }

    /**
     * Casts the found view to TextView, so a missing id fails with a NullPointerException and a
     * view of another type with a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
