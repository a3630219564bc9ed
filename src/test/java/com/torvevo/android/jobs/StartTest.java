/*
 * Checks where the launch screen sends the user, depending on the stored session: a fresh start
 * opens the login screen, and a logged-in member lands on Home. A stored user that is an empty
 * object, or whose e-mail holds two addresses, sends the launch back to login, after which no
 * token remains in the preferences.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvevo.android.JobTest;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.activities.LoginSplashActivity;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;

/** The splash routes to the login screen, or to Home when a session is stored. */
public class StartTest extends JobTest {

    @Test
    public void routesByTheStoredSession() throws Exception {
        assertEquals(LoginSplashActivity.class, launch().getClass());

        Member amina = approvedMember("Amina", "female", 51.5, -0.12);
        assertEquals(IntroActivity.class, logIn(amina).getClass());
        assertEquals(HomeActivity.class, launch().getClass());

        PrefsUtils prefs = new PrefsUtils(app);
        JSONObject user = prefs.getFromPrefs("user");
        prefs.saveToPrefs("user", new JSONObject()); // no readable e-mail: the login screen
        assertEquals(LoginSplashActivity.class, launch().getClass());
        // The saved user is changed in place, so only its e-mail differs from the real session.
        prefs.saveToPrefs("user", user.put("email", "a@example.com,b@example.com"));
        assertEquals(LoginSplashActivity.class, launch().getClass());
        assertNull(prefs.getFromPrefs("token"));
    }
}
