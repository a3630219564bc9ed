/*
 * Each test builds members over HTTP, reaches a screen by tapping through it as a user would, then
 * checks the toast, dialog, started intent or store record that the action should change. Reads
 * and edits of the store sit inside synchronized (store) because the running backend uses the same
 * object. The private helpers walk fragments and view trees to find controls that the activity
 * alone cannot tell apart. assertPage finishes each web screen it checks, so the next tap starts
 * again from the settings screen.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.LoginSplashActivity;
import com.torvevo.android.activities.RegisterationActivity;
import com.torvevo.android.activities.SettingsActivity;
import com.torvevo.android.dialogActivities.ContactUsActivity;
import com.torvevo.android.dialogActivities.ProfileVerificationActivity;
import com.torvevo.android.fragments.SettingsFragment;
import com.torvevo.android.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import backend.Store;

/** Web pages, contact us, delete account, verification status. */
public class AccountTest extends JobTest {

    /** Terms, EULA, privacy and how-to open the enums' pages in a web view. */
    @Test
    public void webPages() throws Exception {
        Member sara = approvedMember("Sara", "female", 51.5, -0.12);
        HomeActivity home = home(sara);
        click(home, R.id.settings);
        // The settings page is a fragment inside the home screen, so its buttons are looked up
        // through its own view.
        Fragment page = settingsPage(home);
        page.getView().findViewById(R.id.howTo).performClick();
        settle();
        assertPage(next(FinestWebViewActivity.class), "howto", "How to use the app");

        // R.id.settings also exists on the home screen (the tab clicked above), so the lookup is
        // limited to the fragment's view to reach the page's button.
        page.getView().findViewById(R.id.settings).performClick();
        settle();
        SettingsActivity settings = next(SettingsActivity.class);
        // The arrays run in parallel: index i pairs a link with its page slug and title, so i = 1
        // taps R.id.eula and expects /pages/eula.
        int[] links = {R.id.tos, R.id.eula, R.id.privacy};
        String[][] pages = {{"terms", "Terms of Service"}, {"eula", "End User Licence Agreement"},
                {"privacy", "Privacy Policy"}};
        for (int i = 0; i < links.length; i++) {
            click(settings, links[i]);
            assertPage(next(FinestWebViewActivity.class), pages[i][0], pages[i][1]);
        }
    }

    /** Contact us refuses an empty message; a written one is stored and confirmed. */
    @Test
    public void contactUs() throws Exception {
        Member omar = approvedMember("Omar", "male", 51.5, -0.12);
        click(settingsScreen(omar), R.id.contactUs);
        ContactUsActivity contact = next(ContactUsActivity.class);
        // Whitespace alone must count as empty, so the app has to trim before it checks.
        type(contact, R.id.contactMessage, "   ");
        click(contact, R.id.sendContact);
        assertEquals("Message cannot be empty.", toast());
        // A refused message must leave the screen open for another try.
        assertFalse(contact.isFinishing());

        type(contact, R.id.contactMessage, "The filters forget my city.");
        click(contact, R.id.sendContact);
        assertEquals("Thank you, your message has been sent.", toast());
        assertTrue(contact.isFinishing());
        // Filtering on both email and profile id leaves out messages from other tests' members in
        // the shared store. The singleton list then proves that exactly one message was stored.
        List<String> stored = new ArrayList<>();
        synchronized (store) {
            for (Store.ContactMessage m : store.contactMessages) {
                if (m.email.equals(omar.email) && m.profileId.equals(omar.profileId)) stored.add(m.message);
            }
        }
        assertEquals(Collections.singletonList("The filters forget my city."), stored);
    }

    /** Deleting the account (after a cancelled first try) leads to login, where it no longer logs in. */
    @Test
    public void deleteAccount() throws Exception {
        Member hana = approvedMember("Hana", "female", 51.5, -0.12);
        SettingsActivity settings = settingsScreen(hana);
        click(settings, R.id.deleteAccount);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertNotNull(store.userByEmail(hana.email));

        click(settings, R.id.deleteAccount);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // After deletion the app must start the login screen.
        Activity login = next(LoginSplashActivity.class);
        assertNull(store.userByEmail(hana.email));
        assertFalse(store.profiles.containsKey(hana.profileId));
        // The saved token must be gone, or a later launch could skip login.
        assertNull(new PrefsUtils(app).getFromPrefs("token"));

        type(login, R.id.loginUsername, hana.email);
        type(login, R.id.loginPassword, hana.password);
        click(login, R.id.loginSubmit);
        // The failure shows in the progress dialog, and the next line checks that no screen
        // opened.
        assertTrue(dialogShows("Invalid email or password."));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** An unverified account sees its status and reason, can retake the selfie and appeal by mail. */
    @Test
    public void verificationStatus() throws Exception {
        // A member made without approval, whose status is then set to rejected directly in the
        // store.
        Member zara = member("Zara", "female");
        synchronized (store) {
            store.userByEmail(zara.email).accountStatus = "rejected";
            store.profiles.get(zara.profileId).data.put("reason", "Your selfie could not be verified.");
        }
        home(zara);
        // The verification screen is only started once a location fix arrives, so the fix comes
        // before next.
        locate(51.5, -0.12);
        ProfileVerificationActivity status = next(ProfileVerificationActivity.class);
        // The whole status text is compared, including the line breaks and the space between them.
        assertEquals("Your account status is Rejected\n \nYou can perform the following", text(status, R.id.accountStatus));
        assertEquals("Your selfie could not be verified.", text(status, R.id.accountReason));
        assertEquals("Selfie Verification", text(status, R.id.selfieStatus));

        click(status, R.id.selfieStatus);
        next(RegisterationActivity.class);
        // Asserts the static page index that the selfie button sets on the registration screen.
        assertEquals(3, RegisterationActivity.currentItem);

        click(status, R.id.appeal);
        // The appeal opens a chooser, and the mail intent itself sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Account status appeal, profile " + zara.profileId, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Appeal against Account Status: rejected"));
    }

    /** Home, its settings page, then the settings screen, as the user reaches it. */
    private SettingsActivity settingsScreen(Member member) {
        // Taps through home and its settings page, so the settings screen opens from the same
        // place a user reaches it.
        HomeActivity home = home(member);
        click(home, R.id.settings);
        settingsPage(home).getView().findViewById(R.id.settings).performClick();
        settle();
        return next(SettingsActivity.class);
    }

    /** Whether the latest dialog (the progress HUD) shows the text. */
    private static boolean dialogShows(String text) {
        // Reads the dialog shown last, which here is the progress dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView view : all(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            // Stops at the first text view with the text, and is true only if that dialog is still
            // showing.
            if (text.contentEquals(view.getText())) return dialog.isShowing();
        }
        return false;
    }

    private static Fragment settingsPage(HomeActivity home) {
        // Fails with an AssertionError when no settings fragment is attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) return f;
        }
        throw new AssertionError("no settings page");
    }

    /** The web view loads the backend's page, which the backend serves with the given title. */
    private static void assertPage(Activity web, String page, String title) throws Exception {
        // Takes the first web view in the tree, and throws if the screen has none.
        WebView view = all(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        // Robolectric records the URL the web view was asked to load but does not fetch it, so the
        // page is fetched separately below.
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(System.getProperty("api.url") + "/pages/" + page, url);
        // The "\A" delimiter makes the scanner's first token the whole response, so the title
        // check sees the complete page.
        try (Scanner in = new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("<title>" + title + "</title>"));
        }
        // Finishing the web screen lets the next tap in the loop start from the settings screen.
        web.finish();
    }

    /**
     * Adds matches in depth-first order to the list passed in and returns that same list, so
     * nested calls share one list.
     */
    private static <T> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
