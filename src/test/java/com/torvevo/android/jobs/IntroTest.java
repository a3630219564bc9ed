/*
 * Walks through the intro shown after a login. It checks each slide's title while paging with
 * Next, then finishes with Done. It also checks that opening the intro again can be left with
 * Skip, and that both ways lead to Home and close the intro. The views are found by a depth-first
 * search of the view tree, not by id.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevo.android.JobTest;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.utils.PrefsUtils;

import org.junit.Test;

/** The intro after a login. */
public class IntroTest extends JobTest {

    /** Five slides paged with Next; Done, or Skip on a later intro, opens Home. */
    @Test
    public void introSlides() throws Exception {
        Activity intro = logIn(approvedMember("Safiya", "female", 51.5, -0.12));
        assertEquals(IntroActivity.class, intro.getClass());
        // Takes the first ViewPager found in the window's view tree.
        ViewPager pager = find(intro.getWindow().getDecorView(), ViewPager.class);
        assertEquals(5, pager.getAdapter().getCount());
        String[] titles = {"Get matched straight away", "Swipe Right to Send Salaam", "Swife Left to ignore Profiles",
                "Boost Profile", "Undo Actions"};
        for (int i = 0; i < 5; i++) {
            assertEquals(i, pager.getCurrentItem());
            View slide = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
            assertEquals(titles[i], find(slide, TextView.class).getText().toString());
            // Next is clicked on the first four slides only. The fifth slide is left with Done.
            if (i < 4) clickText(intro, "NEXT");
        }
        clickText(intro, "DONE");
        next(HomeActivity.class);
        assertTrue(intro.isFinishing());
        // Finishing the intro stores the "firstTime" preference as true.
        assertEquals(true, new PrefsUtils(app).getFromPrefs("firstTime"));

        // The intro is opened directly here, without a new login.
        Activity again = open(IntroActivity.class, new Intent(app, IntroActivity.class));
        clickText(again, "SKIP");
        next(HomeActivity.class);
        assertTrue(again.isFinishing());
    }

    /**
     * Searches depth first and returns the first view, in pre-order, that is an instance of the
     * type. It returns null when nothing in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
