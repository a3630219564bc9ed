/*
 * Checks the home screen's pager, which is driven by three toolbar icons: settings is page 0, the
 * cards are page 1 and chats are page 2. Each switch swaps the icons' on and off drawables. The
 * test also covers Back handling, and a relaunch in the same process that sends a fresh location
 * fix to the backend. The helpers read the pager and icons through static fields of HomeActivity,
 * and read drawables through Robolectric shadows.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The home screen's three pages. */
public class HomePagesTest extends JobTest {

    /** The toolbar icons switch settings / cards / chats; Back returns to the cards, then leaves, and a relaunch checks the profile again. */
    @Test
    public void switchesPagesAndLeaves() throws Exception {
        approvedMember("Amina", "female", 24.47, 39.61);
        approvedMember("Fatima", "female", 24.48, 39.61);
        Member bilal = approvedMember("Bilal", "male", 24.47, 39.61);
        HomeActivity home = home(bilal);
        locate(24.47, 39.61);
        // Both women near the member must be among the cards before the pages are switched.
        assertTrue(cardNames(home).contains("Amina") && cardNames(home).contains("Fatima"));

        click(home, R.id.settings);
        assertPage(0, R.drawable.setting_on, R.drawable.chat_off);
        // The cards icon stays off while another page is shown.
        assertIcon(R.drawable.zafaf_off, HomeActivity.zafaf);
        click(home, R.id.chat);
        assertPage(2, R.drawable.setting_off, R.drawable.chat_on);
        assertIcon(R.drawable.zafaf_off, HomeActivity.zafaf);
        click(home, R.id.zafaf);
        assertPage(1, R.drawable.setting_off, R.drawable.chat_off);

        click(home, R.id.chat);
        // Back from the chat page returns to the cards page instead of closing Home.
        home.onBackPressed();
        settle();
        assertPage(1, R.drawable.setting_off, R.drawable.chat_off);
        assertFalse(home.isFinishing());
        // A second Back, now on the cards page, finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Back to the app in the same process: the new fix is checked and the cards come again.
        HomeActivity again = (HomeActivity) launch();
        locate(24.49, 39.62);
        synchronized (store) {
            // Index 1 of the stored location is the latitude, because the location is kept as
            // [longitude, latitude]. The new fix of 24.49 must have reached the backend.
            assertEquals(24.49, store.profiles.get(bilal.profileId).data.path("location").get(1).asDouble(), 1e-9);
        }
        assertTrue(cardNames(again).contains("Amina"));
    }

    private static void assertPage(int page, int settingsIcon, int chatIcon) {
        assertEquals(page, HomeActivity.viewPager.getCurrentItem());
        assertIcon(settingsIcon, HomeActivity.settings);
        assertIcon(chatIcon, HomeActivity.chat);
    }

    private static void assertIcon(int drawable, ImageView icon) {
        // Compares the resource the current drawable was created from, which Robolectric's
        // drawable shadow records.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The names on the cards shown ("Name - age"). */
    private static List<String> cardNames(HomeActivity home) {
        RecyclerView cards = home.findViewById(R.id.frame);
        List<String> names = new ArrayList<>();
        // Only child views that are laid out are read. Each "Name - age" text keeps the part
        // before " - ".
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(((TextView) cards.getChildAt(i).findViewById(R.id.card_name)).getText().toString().split(" - ")[0]);
        }
        return names;
    }
}
