/*
 * Exercises the login screen against the in-process backend. It covers e-mail login with a wrong
 * and a right password, admin routing, Facebook sign-up and login, and the emailed-code password
 * reset. Each test checks what it sees on screen, and checks the backend store for the token, user
 * and reset-code state that each step must leave behind. Preferences are wiped before a second
 * launch so that the login screen shows again instead of a resumed session.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.AdminActivity;
import com.torvevo.android.activities.ChangePassword;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.activities.RegisterationActivity;
import com.torvevo.android.activities.SettingsActivity;
import com.torvevo.android.fragments.SettingsFragment;
import com.torvevo.android.fragments.SignupFragment;
import com.torvevo.android.fragments.StepOneFragment;
import com.torvevo.android.models.User;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;

import backend.Store;

/** Logging in with e-mail or Facebook, and resetting a forgotten password. */
public class LoginTest extends JobTest {

    /** Log in with e-mail: a wrong password shows the server's message; a member reaches the intro, an admin the dashboard. */
    @Test
    public void logInWithEmail() throws Exception {
        Member amina = member("Amina", "female");
        Activity login = launch();
        type(login, R.id.loginUsername, amina.email);
        type(login, R.id.loginPassword, "not-her-password");
        click(login, R.id.loginSubmit);
        // The server's error text is shown in the progress HUD, and no activity is started.
        assertEquals("Invalid email or password.", hud());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(login, R.id.loginPassword, amina.password);
        click(login, R.id.loginSubmit);
        assertEquals(IntroActivity.class, next().getClass());
        assertTrue(login.isFinishing());
        String token = new PrefsUtils(app).getFromPrefs("token").toString();
        // The token saved in preferences must map, in the backend, to this user's id.
        assertEquals(store.userByEmail(amina.email).id, store.tokens.get(token));
        // The terms-of-service link is built on the backend's base URL.
        assertTrue(new EnumsUtils(app).getTermsofservices().startsWith(store.baseUrl));

        // The backend makes admins of the e-mails of backend.admins (admin@example.com by default).
        if (store.userByEmail("admin@example.com") == null)
            amina.post("/register", "name", "Admin", "email", "admin@example.com", "password", "admin-secret");
        // Wiping preferences drops the saved token, so the next launch shows the login form.
        new PrefsUtils(app).deleteAll();
        login = launch();
        // The trailing space in the address must not stop the login.
        type(login, R.id.loginUsername, "admin@example.com ");
        type(login, R.id.loginPassword, "admin-secret");
        click(login, R.id.loginSubmit);
        assertEquals(AdminActivity.class, next().getClass());

        // A later login whose flag comes as null keeps none of the admin's flags.
        new User(new JSONObject().put("user", new JSONObject().put("smsVerification", JSONObject.NULL)), app, "login");
        assertFalse(new User(app).isAdmin());
    }

    /** Facebook: a new user signs up into step one (a taken e-mail is refused), then logs in again into the intro. */
    @Test
    public void signUpAndLogInWithFacebook() throws Exception {
        Member amina = member("Amina", "female");
        // The nanosecond time gives an address that no earlier run has registered.
        String email = "yusuf." + System.nanoTime() + "@example.com";
        click(launch(), R.id.signupLink);
        RegisterationActivity signup = next(RegisterationActivity.class);
        facebook(signup, "Amina", amina.email);
        // An e-mail that is already taken fails the sign-up. The screen stays on the sign-up
        // fragment and the existing user gets no Facebook id.
        assertEquals("Signup Failed", toast());
        assertTrue(signup.getFragmentManager().findFragmentById(R.id.container) instanceof SignupFragment);
        assertEquals("", store.userByEmail(amina.email).fbId);

        facebook(signup, "Yusuf", email);
        assertTrue(signup.getFragmentManager().findFragmentById(R.id.container) instanceof StepOneFragment);
        // Step one opens with the profile-type spinner at position 1.
        assertEquals(1, ((Spinner) signup.findViewById(R.id.profileType)).getSelectedItemPosition());
        Store.User yusuf = store.userByEmail(email);
        assertEquals("Yusuf", yusuf.name);
        assertFalse(yusuf.fbId.isEmpty());

        // Clears the session so the same Facebook account goes through the login screen again.
        new PrefsUtils(app).deleteAll();
        Activity login = launch();
        facebook(login, "Yusuf", email);
        assertEquals(IntroActivity.class, next().getClass());
        assertEquals(yusuf.id, store.tokens.get(new PrefsUtils(app).getFromPrefs("token").toString()));
    }

    /** Forgot password: the e-mailed code is asked for, a wrong one refused; the right one leads to a new password that logs in. */
    @Test
    public void resetPasswordByEmailedCode() throws Exception {
        Member omar = member("Omar", "male");
        Activity login = launch();
        click(login, R.id.forgotPassowrd);
        ChangePassword reset = next(ChangePassword.class);
        type(reset, R.id.emailAddress, omar.email);
        click(reset, R.id.getPasscode);
        assertTrue(reset.findViewById(R.id.verifyPasscode).isShown());
        assertTrue(text(reset, R.id.verifyText).startsWith("Please check your inbox"));
        // The real code is read straight from the backend's reset record.
        String code = store.resetCode(omar.email).code;

        // Picks a code that surely differs from the real one: 654321 if the real code happens to
        // be 123456, otherwise 123456.
        type(reset, R.id.verifyCode, code.equals("123456") ? "654321" : "123456");
        click(reset, R.id.loginDigitsVerify);
        assertEquals("Invalid or expired code.", hud());
        // The new-password form does not exist until a code is accepted.
        assertNull(reset.findViewById(R.id.newPassword));

        type(reset, R.id.verifyCode, code);
        click(reset, R.id.loginDigitsVerify);
        assertTrue(store.resetCode(omar.email).confirmed);
        type(reset, R.id.newPassword, "fresh-pass");
        type(reset, R.id.cNewPassword, "fresh-pass");
        click(reset, R.id.passSubmit);
        assertEquals("Password changed.", toast());
        assertTrue(reset.isFinishing());
        // A completed reset removes the code from the store.
        assertNull(store.resetCode(omar.email));

        // The login activity is still alive beneath the reset screen and is reused here.
        type(login, R.id.loginUsername, omar.email);
        type(login, R.id.loginPassword, "fresh-pass");
        click(login, R.id.loginSubmit);
        Activity intro = next(IntroActivity.class);

        // Signed in, Settings' "change password" asks a code for the account's own e-mail.
        clickText(intro, "SKIP");
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.settings);
        // The settings page is a fragment in Home's pager, so its settings button is found by
        // scanning the fragments for that type.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingsFragment) page.getView().findViewById(R.id.settings).performClick();
        }
        click(next(SettingsActivity.class), R.id.changePassword);
        reset = next(ChangePassword.class);
        // When signed in, the reset screen comes with the account's own e-mail already filled in.
        assertEquals(omar.email, text(reset, R.id.emailAddress));
        click(reset, R.id.getPasscode);
        assertTrue(reset.findViewById(R.id.verifyPasscode).isShown());
        assertNotNull(store.resetCode(omar.email));
        type(reset, R.id.verifyCode, store.resetCode(omar.email).code);
        click(reset, R.id.loginDigitsVerify);
        recreate(reset); // the device turns on the new password form
    }
}
