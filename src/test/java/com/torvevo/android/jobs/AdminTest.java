/*
 * Drives the admin side of the app through its screens while checking the backend store the tests
 * share with it. One test reads the dashboard's pending counts, adds a pending user, picture,
 * profile and report through the store and the API, refreshes, and checks that each count rose by
 * the expected amount, then logs out. The other sends two profiles to review through the
 * pending-profiles list, approves one and rejects the other. It then confirms both the store state
 * and what a nearby member's search returns. Direct writes to the store are made while holding its
 * lock.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.AdminActivity;
import com.torvevo.android.activities.AdminProfilesActivity;
import com.torvevo.android.activities.LoginSplashActivity;
import com.torvevo.android.activities.ProfileReactionActivity;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONArray;
import org.junit.Test;

import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The admin dashboard and the admin's review of a profile. */
public class AdminTest extends JobTest {

    /**
     * Used both to register the admin account and to type on the login screen, so the two values
     * must stay equal.
     */
    private static final String ADMIN = "admin@example.com", PASSWORD = "admin-secret";

    /** The dashboard counts what waits for review, refreshes, and logs out. */
    @Test
    public void adminDashboard() throws Exception {
        // Counts are read before anything is added, so the checks below compare differences and
        // hold whatever the store already contains.
        AdminActivity admin = adminLogin();
        int users = count(admin, R.id.pendingUsers), pictures = count(admin, R.id.pendingPictures);
        int profiles = count(admin, R.id.pendingProfiles), reports = count(admin, R.id.pendingReports);

        // The check below expects these two new members to raise the pending users by exactly two.
        Member layla = member("Layla", "female"), tariq = member("Tariq", "male");
        withSelfie(layla);
        // The pending album is reached through path(), so if the picture node has no such array
        // the cast throws a ClassCastException instead of adding anything.
        synchronized (store) {
            ((ArrayNode) store.profiles.get(tariq.profileId).data.path("picture").path("pendingAlbum"))
                    .add(store.baseUrl + "/uploads/tariq.jpg");
        }
        // A report filed through the API, which the dashboard is expected to count as one more
        // pending report.
        tariq.post("/api/reports/add", "reportAgainst", layla.profileId, "issue", "Spam");

        // The labels are read again only after the refresh tap; the baseline values came from the
        // first load.
        click(admin, R.id.adminRefresh);
        assertEquals(users + 2, count(admin, R.id.pendingUsers));
        assertEquals(pictures + 1, count(admin, R.id.pendingPictures));
        assertEquals(profiles + 1, count(admin, R.id.pendingProfiles));
        assertEquals(reports + 1, count(admin, R.id.pendingReports));

        // Logging out must both return to the splash screen and drop the stored token.
        click(admin, R.id.adminLogout);
        next(LoginSplashActivity.class);
        assertNull(new PrefsUtils(app).getFromPrefs("token"));
    }

    /** Of two pending profiles the approved one reaches searches, the rejected one gets a reason. */
    @Test
    public void adminReviewOfAProfile() throws Exception {
        // Both members are placed at the coordinates the searching member uses later, so a search
        // with distance 10 covers them.
        Member ruqayya = member("Ruqayya", "female"), sumayya = member("Sumayya", "female");
        for (Member m : new Member[]{ruqayya, sumayya}) {
            m.post("/api/checkprofile", "lat", "-33.92", "lng", "18.42");
            withSelfie(m);
        }
        AdminActivity admin = adminLogin();
        click(admin, R.id.pendingProfiles);
        AdminProfilesActivity list = next(AdminProfilesActivity.class);
        // List rows are populated through the Robolectric shadow before a row can be found and
        // clicked by its text.
        shadowOf((ListView) list.findViewById(R.id.profilesAdmin)).populateItems();

        clickText(list, "Ruqayya");
        ProfileReactionActivity review = next(ProfileReactionActivity.class);
        // The name label has the form "Name - age", so only its start is checked.
        assertTrue(text(review, R.id.reactionName).startsWith("Ruqayya - "));
        assertTrue(text(review, R.id.reactionDetails).contains("Gender: Female"));
        click(review, R.id.approveProfile);
        assertEquals("Profile approved.", toast());
        // Approval closes the review screen and leaves the same list below it, which is why the
        // next click goes to that list again.
        assertTrue(review.isFinishing());

        clickText(list, "Sumayya");
        click(next(ProfileReactionActivity.class), R.id.rejectProfile);
        assertEquals("Profile rejected.", toast());
        // Approval should enable the profile and activate the account; rejection should disable
        // it, mark the account rejected and store a non-empty reason.
        synchronized (store) {
            assertTrue(store.profiles.get(ruqayya.profileId).data.path("enabled").asBoolean());
            assertEquals("active", store.userByEmail(ruqayya.email).accountStatus);
            assertFalse(store.profiles.get(sumayya.profileId).data.path("enabled").asBoolean());
            assertEquals("rejected", store.userByEmail(sumayya.email).accountStatus);
            assertFalse(store.profiles.get(sumayya.profileId).data.path("reason").asText().isEmpty());
        }

        Member bilal = approvedMember("Bilal", "male", -33.92, 18.42);
        // Cards come back as a JSON array; checking its text for each profile id avoids depending
        // on card order or fields.
        JSONArray cards = bilal.post("/api/searchFilter", "profileId", bilal.profileId, "distance", "10").getJSONArray("result");
        String found = cards.toString();
        assertTrue(found.contains(ruqayya.profileId));
        assertFalse(found.contains(sumayya.profileId));
    }

    /** A selfie waiting for review, as the selfie step leaves it. */
    private void withSelfie(Member member) {
        synchronized (store) {
            // The picture node is cast to ObjectNode, so a profile without one fails here with a
            // ClassCastException.
            Store.Profile p = store.profiles.get(member.profileId);
            ((ObjectNode) p.data.path("picture")).put("selfieURL", store.baseUrl + "/uploads/" + member.profileId + ".jpg");
        }
    }

    /** Logs the admin (backend.admins' default address, registered once per backend) in on the login screen. */
    private AdminActivity adminLogin() throws Exception {
        // Registration runs only when the store lacks the admin, so logging in more than once
        // against the same backend does not register twice. It posts straight to the register
        // endpoint at the api.url system property, outside the app.
        if (store.userByEmail(ADMIN) == null) {
            FormBody form = new FormBody.Builder().add("name", "Admin").add("email", ADMIN).add("password", PASSWORD).build();
            Request request = new Request.Builder().url(System.getProperty("api.url") + "/register").post(form).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertTrue(response.isSuccessful());
            }
        }
        // launch() is expected to show the login screen, since its fields are filled next.
        Activity login = launch();
        type(login, R.id.loginUsername, ADMIN);
        type(login, R.id.loginPassword, PASSWORD);
        click(login, R.id.loginSubmit);
        return next(AdminActivity.class);
    }

    private static int count(Activity admin, int id) {
        // Takes the number between the first "(" and the first ")", e.g. "Users (12)" gives 12. A
        // label without brackets makes this substring(0, -1) and throws
        // StringIndexOutOfBoundsException.
        String label = text(admin, id);
        return Integer.parseInt(label.substring(label.indexOf('(') + 1, label.indexOf(')')));
    }
}
