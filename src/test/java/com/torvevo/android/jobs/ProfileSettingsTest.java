/*
 * Tests Home's settings page, the profile editor, the photo album and the settings screen,
 * checking both what the UI shows and what ends up in the stored profile data. Tests set up cases
 * by changing the store directly under its lock, such as an unreviewed profile or a Gold package,
 * then read the saved fields back after UI actions. Helpers open each screen from the settings
 * page, drive spinners, swipes and photo dialogs, and read private view fields by reflection where
 * the widgets have no getter. finds asks the backend's search over HTTP whether one member sees
 * another, taking a 404 as no result.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.EditProfileActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.SearchFiltersActivity;
import com.torvevo.android.activities.SettingsActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.fragments.SettingsFragment;
import com.torvevo.android.utils.PrefsUtils;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The settings page, profile editing, profile photos and the settings screen. */
public class ProfileSettingsTest extends JobTest {

    /**
     * All members here are created and located at this one point.
     */
    private static final double LAT = 51.5, LNG = -0.12;

    /** The settings page shows the user and the featured packages, and leads to the other screens. */
    @Test
    public void settingsHub() throws Exception {
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        synchronized (store) {
            // A picture the backend serves, so the page can load and show it.
            store.profiles.get(amina.profileId).data.put("profilePicURL", store.baseUrl + "/assets/5bc0eb.png");
        }
        HomeActivity home = home(amina);
        locate(LAT, LNG);
        View page = settingsPage(home);
        assertEquals("Amina", ((TextView) page.findViewById(R.id.settings_name_age)).getText().toString());
        // The photo loads in the background, so it is polled for.
        until("her photo", () -> showsPhoto(page.findViewById(R.id.profile_pic)));

        // The pager holds the featured feature sets only; the dot takes the colour of the page shown.
        List<String> colours = new ArrayList<>();
        // The expected colours, in the catalogue's order, of the feature sets marked featured.
        for (JsonNode feature : store.catalogue.path("featureSet")) {
            if (feature.path("featured").asBoolean()) colours.add(feature.path("color").asText());
        }
        ViewPager pager = page.findViewById(R.id.packagesViewPagers);
        assertEquals(colours.size(), pager.getAdapter().getCount());
        // Home's fragment manager still holds just three fragments, so the pager's pages are not
        // added to it.
        assertEquals("its pages are the settings page's own", 3, home.getSupportFragmentManager().getFragments().size());
        // Walking down from the last page makes each setCurrentItem a real page change, ending on
        // page 0.
        for (int position = colours.size() - 1; position >= 0; position--) {
            pager.setCurrentItem(position, false);
            settle();
            // Catalogue colours have no leading '#', so one is added before parsing.
            assertEquals(Color.parseColor("#" + colours.get(position)), selectedDotColour(page));
        }
        // Features without a colour: the pages still turn.
        PrefsUtils prefs = new PrefsUtils(app);
        // The features cached in prefs are what the pager draws from; dropping each colour and
        // turning a page checks that a missing colour does not stop it.
        ArrayList<JSONObject> features = prefs.getFromPrefs("features");
        for (JSONObject feature : features) feature.remove("color");
        prefs.saveToPrefs("features", features);
        pager.setCurrentItem(1, false);
        settle();

        // Each pair is a view on the page and the activity its click must start.
        Object[][] links = {{R.id.edit_profile, EditProfileActivity.class}, {R.id.profile_pic, EditProfileActivity.class},
                {R.id.settings, SettingsActivity.class}, {R.id.filter, SearchFiltersActivity.class},
                {R.id.purchaseButton, UpgradeActivity.class}, {R.id.howTo, FinestWebViewActivity.class}};
        Intent started = null;
        for (Object[] link : links) {
            page.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click is checked on
            // its own.
            started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the last link, the how-to page, opened in a web view at
        // the backend's URL.
        assertEquals(store.baseUrl + "/pages/howto", started.getStringExtra("url"));

        // A short sideways drag stays on the page; a long one returns to the cards.
        swipe(page.findViewById(R.id.settingsRelView), 100);
        assertEquals(0, HomeActivity.viewPager.getCurrentItem());
        swipe(page.findViewById(R.id.settingsRelView), 200);
        assertEquals(1, HomeActivity.viewPager.getCurrentItem());
    }

    /** Edited fields are saved by /api/finalStep and come back on the next open; untouched ones keep their values. */
    @Test
    public void editProfile() throws Exception {
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        // The backend stores lower-case values and a bare number for height; the editor shows them
        // capitalised and in cm, as the next assertions expect.
        amina.post("/api/finalStep", "profileID", amina.profileId, "maritalStatus", "never married", "religion", "sunni",
                "complexion", "fair", "height", "160", "company", "Acme", "job", "Teacher");
        HomeActivity home = home(amina);
        locate(LAT, LNG);
        Activity edit = editProfile(home);
        assertEquals("Amina", text(edit, R.id.name));
        // The order is marital status, religion, complexion, height, as read by selected.
        assertEquals(Arrays.asList("Never married", "Sunni", "Fair", "160 cm"), selected(edit));
        assertEquals("Teacher", text(edit, R.id.jobTitle));

        type(edit, R.id.name, "Amina Khan");
        pick(edit, R.id.maritalStatus, "Divorced");
        pick(edit, R.id.religion, "Shia");
        pick(edit, R.id.height, "165 cm");
        type(edit, R.id.jobTitle, "Engineer");
        click(edit, R.id.save);
        assertTrue("the editor closes", edit.isFinishing());
        ObjectNode saved = store.profiles.get(amina.profileId).data;
        // Saved values go back lower-case with a bare height; complexion and company were not
        // touched and keep what finalStep stored.
        assertEquals(Arrays.asList("Amina Khan", "divorced", "shia", "165", "Engineer", "fair", "Acme"), Arrays.asList(
                saved.path("name").asText(), saved.path("maritalStatus").asText(), saved.path("religion").asText(),
                saved.path("height").asText(), saved.path("job").asText(), saved.path("complexion").asText(),
                saved.path("company").asText()));
        // The settings page shows the new name right after saving.
        assertEquals("Amina Khan", ((TextView) settingsPage(home).findViewById(R.id.settings_name_age)).getText().toString());

        // The next open shows the saved values; a cleared name is not stored.
        edit = editProfile(home);
        assertEquals("Amina Khan", text(edit, R.id.name));
        assertEquals(Arrays.asList("Divorced", "Shia", "Fair", "165 cm"), selected(edit));
        assertEquals("Engineer", text(edit, R.id.jobTitle));
        assertEquals("Acme", text(edit, R.id.companyName));
        // A cleared name is sent but the stored name stays.
        type(edit, R.id.name, "");
        click(edit, R.id.save);
        assertEquals("Amina Khan", store.profiles.get(amina.profileId).data.path("name").asText());

        // A member without a height sends none, whatever the last editor held.
        Member omar = approvedMember("Omar", "male", LAT, LNG);
        // Prefs are wiped and the sent flag reset so the next sign-in starts fresh as Omar and not
        // with Amina's saved data.
        closeApp();
        new PrefsUtils(app).deleteAll();
        HomeActivity.setSent(false);
        home = home(omar);
        locate(LAT, LNG);
        click(editProfile(home), R.id.save);
        // Omar never had a height, so saving leaves an empty one.
        assertEquals("", store.profiles.get(omar.profileId).data.path("height").asText());
    }

    /** Photos are added only to a verified profile; one becomes the main photo, one is removed. */
    @Test
    public void profilePhotos() throws Exception {
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        ObjectNode data = store.profiles.get(amina.profileId).data;
        synchronized (store) {
            // A disabled profile counts as not verified, so adding photos must be refused.
            data.put("enabled", false); // still waiting for the admin's review
        }
        HomeActivity home = home(amina);
        locate(LAT, LNG);
        Activity edit = editProfile(home);
        click(edit, R.id.add_images);
        assertEquals("Your Profile is not verified yet.", toast());
        // The refusal starts no gallery request at all.
        assertNull(gallery(edit));

        synchronized (store) {
            data.put("enabled", true);
        }
        String first = addPhoto(edit), second = addPhoto(edit);
        // The album keeps the upload order, and the first photo added becomes the profile picture.
        assertEquals("[\"" + first + "\",\"" + second + "\"]", data.path("picture").path("album").toString());
        assertEquals(first, data.path("profilePicURL").asText());
        assertEquals(2, photoRow(edit).getChildCount());

        // Making the second photo the main one changes only profilePicURL; removing the first then
        // drops it from the album and the row.
        tapPhoto(edit, 1, R.id.profilePicture);
        assertEquals(second, data.path("profilePicURL").asText());
        tapPhoto(edit, 0, R.id.removePicture);
        assertEquals("[\"" + second + "\"]", data.path("picture").path("album").toString());
        assertEquals(1, photoRow(edit).getChildCount());
        // Uploads are keyed by file name, the part of the URL after its last '/'.
        assertFalse("the removed file is deleted", store.uploads.containsKey(first.substring(first.lastIndexOf('/') + 1)));
    }

    /** Switches are kept, visibility hides the profile, the wali e-mail is saved; see-me only for Gold/Diamond. */
    @Test
    public void settingsScreen() throws Exception {
        Member bilal = approvedMember("Bilal", "male", LAT, LNG);
        Member amina = approvedMember("Amina", "female", LAT, LNG);
        HomeActivity home = home(amina);
        locate(LAT, LNG);
        Activity settings = settingsScreen(home);
        // The switch is disabled for her package, and tapping its row opens the upgrade dialog
        // instead.
        assertFalse("see-me is for Gold and Diamond", settings.findViewById(R.id.seeMeGoldSwitch).isEnabled());
        click(settings, R.id.seeMeGold);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Message alerts turned off here are checked as kept after the restart.
        click(settings, R.id.messages);
        // Turning visibility off hides her from Bilal's search straight away.
        click(settings, R.id.switch_view);
        assertFalse(store.profiles.get(amina.profileId).visible);
        assertFalse(finds(bilal, amina));
        click(settings, R.id.save); // no wali typed: nothing is sent (nor the privacy flag that goes with it)
        assertFalse(store.profiles.get(amina.profileId).privacy);
        settings = settingsScreen(home);
        type(settings, R.id.guardian_wali, "wali@example.com");
        click(settings, R.id.save);
        assertEquals("wali@example.com", store.profiles.get(amina.profileId).data.path("waliEmail").asText());
        assertTrue(store.profiles.get(amina.profileId).privacy);

        // Upgraded to Gold (the package id in the store): on the next start see-me is open.
        synchronized (store) {
            for (JsonNode pk : store.catalogue.path("profileType")) {
                if (pk.path("packageName").asText().equals("Zafaf Gold")) {
                    store.profiles.get(amina.profileId).data.put("type", pk.path("_id").asText()).put("accountType", "Zafaf Gold");
                }
            }
        }
        // Two backs leave the app; launch then starts it again so the changed profile is loaded
        // anew.
        home.onBackPressed(); // to the cards
        home.onBackPressed(); // out of the app
        home = (HomeActivity) launch();
        locate(LAT, LNG);
        settings = settingsScreen(home);
        assertFalse("kept", isOn(settings, R.id.messages));
        assertFalse("kept", isOn(settings, R.id.switch_view));
        assertTrue(isOn(settings, R.id.newMatch));
        assertTrue(settings.findViewById(R.id.seeMeGoldSwitch).isEnabled());
        // For a Gold member, see-me is enabled and on.
        assertTrue(isOn(settings, R.id.seeMeGoldSwitch));
        click(settings, R.id.switch_view);
        assertTrue(store.profiles.get(amina.profileId).visible);
        // Visible again, but with see-me on only Gold and Diamond members find her, and Bilal is
        // neither.
        assertFalse("only Gold and Diamond members see her", finds(bilal, amina));
        // See-me off is sent with the save, after which Bilal finds her again.
        click(settings, R.id.seeMeGoldSwitch);
        type(settings, R.id.guardian_wali, "father@example.com");
        click(settings, R.id.save);
        assertEquals("father@example.com", store.profiles.get(amina.profileId).data.path("waliEmail").asText());
        assertTrue("everyone sees her again", finds(bilal, amina));
    }

    /** The settings page of Home (its toolbar icon), as the user sees it. */
    private View settingsPage(HomeActivity home) {
        // The settings icon brings up the page, whose view is taken from the SettingsFragment
        // among Home's fragments.
        click(home, R.id.settings);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) return fragment.getView();
        }
        throw new AssertionError("no settings page");
    }

    private Activity editProfile(HomeActivity home) {
        settingsPage(home).findViewById(R.id.edit_profile).performClick();
        return next(EditProfileActivity.class);
    }

    private Activity settingsScreen(HomeActivity home) {
        settingsPage(home).findViewById(R.id.settings).performClick();
        return next(SettingsActivity.class);
    }

    private static void swipe(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        // A 100 ms leftward drag at y = 200 from x = 300 to 300 - distance.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300 - distance, 200, 0));
        settle();
    }

    private static int selectedDotColour(View page) throws Exception {
        // The indicator view has no getter for its selected dot, so its private selectedDrawable
        // is read and the colour taken from its paint.
        Field selected = page.findViewById(R.id.indicatorsView).getClass().getDeclaredField("selectedDrawable");
        selected.setAccessible(true);
        return ((ShapeDrawable) selected.get(page.findViewById(R.id.indicatorsView))).getPaint().getColor();
    }

    private static boolean isOn(Activity screen, int id) throws Exception {
        // The switch keeps its state in a private field named on, read by reflection.
        Field on = screen.findViewById(id).getClass().getDeclaredField("on");
        on.setAccessible(true);
        return on.getBoolean(screen.findViewById(id));
    }

    private static List<String> selected(Activity edit) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.maritalStatus, R.id.religion, R.id.complexion, R.id.height}) {
            // String.valueOf turns an empty spinner's null selection into "null" instead of
            // throwing.
            shown.add(String.valueOf(((Spinner) edit.findViewById(id)).getSelectedItem()));
        }
        return shown;
    }

    private static void pick(Activity edit, int id, String label) {
        Spinner spinner = edit.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every item equal to the label is selected, so the last match wins; with no match the
            // assertion below fails.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        settle();
        assertEquals(label, spinner.getSelectedItem());
    }

    /** Picks a new JPEG from the gallery on the edit screen; returns its URL on the server. */
    private String addPhoto(Activity edit) throws Exception {
        click(edit, R.id.add_images);
        ShadowActivity.IntentForResult gallery = gallery(edit);
        // A 32 × 32 JPEG is written to a temp file and handed back as the gallery's result, as if
        // the user had picked it.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        // The newest upload is the last entry of the signed-in profile's album.
        JsonNode album = store.profiles.get(new com.torvevo.android.models.Profile(app).getProfileId()).data.path("picture").path("album");
        return album.get(album.size() - 1).asText();
    }

    /** The gallery request the screen made, if any (the screens opened before it are passed over). */
    private static ShadowActivity.IntentForResult gallery(Activity edit) {
        ShadowActivity.IntentForResult started;
        // Started requests are taken off the queue until a GET_CONTENT one or none is left.
        do {
            started = shadowOf(edit).getNextStartedActivityForResult();
        } while (started != null && !Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()));
        return started;
    }

    private static ViewGroup photoRow(Activity edit) {
        // The horizontal list's first child is the row that holds one view per photo.
        return (ViewGroup) ((ViewGroup) edit.findViewById(R.id.hListView1)).getChildAt(0);
    }

    private static void tapPhoto(Activity edit, int index, int button) {
        // Tapping a photo opens a dialog, whose given button is then clicked.
        photoRow(edit).getChildAt(index).findViewById(R.id.circle_profilePic).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    /** Whether the searcher's search (over HTTP) shows the other member. */
    private static boolean finds(Member searcher, Member other) throws Exception {
        try {
            // The member searches for himself over HTTP; the other is found if his id appears
            // anywhere in the reply.
            return searcher.post("/api/searchFilter", "profileId", searcher.profileId).toString().contains(other.profileId);
        } catch (AssertionError noMatches) {
            // A failed request comes back as an AssertionError; a 404 counts as no matches,
            // anything else fails the test.
            assertTrue(noMatches.getMessage(), noMatches.getMessage().contains(" 404 "));
            return false;
        }
    }

}
