/*
 * Drives the search-filter screen end to end against the in-process backend and checks which cards
 * the home stack shows afterwards. Each test seeds members at chosen coordinates, opens Home, and
 * fixes the device location. It then opens the filters through the settings page, changes values
 * and saves. Back on Home it reads the card names. The backend store is shared with server
 * threads, so every direct read or write of it is done under a lock on the store.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.MapsActivity;
import com.torvevo.android.activities.SearchFiltersActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Search filters, and a filter location picked on the map. */
public class FiltersTest extends JobTest {

    /** Saved ranges give new cards; the advanced spinners need a fullFilter package ("Please upgrade."). */
    @Test
    public void searchFilters() throws Exception {
        // The four women are aged 25, 35, 38 and 45, and only the 35-year-old is never married, so
        // each saved filter narrows the stack by a known amount.
        Member me = approvedMember("Omar", "male", -42.88, 147.33);
        woman("Noor", 25, "divorced", -42.89, 147.32);
        woman("Layla", 35, "never married", -42.87, 147.34);
        woman("Maryam", 38, "divorced", -42.88, 147.35);
        woman("Aisha", 45, "divorced", -42.86, 147.33);
        HomeActivity home = home(me);
        locate(-42.88, 147.33);
        RecyclerView stack = home.findViewById(R.id.frame);
        // With no filter saved yet, every nearby woman is listed.
        assertEquals(4, stack.getAdapter().getItemCount());

        SearchFiltersActivity filters = openFilters(home);
        // Without a fullFilter package the marital-status spinner starts disabled.
        assertFalse(filters.findViewById(R.id.filterMaritalStatus).isEnabled());
        click(filters, R.id.goldSearchFilters);
        assertEquals("Please upgrade.", toast());
        // The purchase itself is tested in StoreTest: the store gets the package, the upgrade screen's profile check brings it.
        giveFullFilter(me);
        next(UpgradeActivity.class).finish();
        ((RangeBar) filters.findViewById(R.id.ageRangeBar)).setRangePinsByValue(30, 40);
        assertEquals("30yr - 40yr", text(filters, R.id.ageText));
        click(filters, R.id.save);
        // Saving closes the filter screen.
        assertTrue(filters.isFinishing());
        backTo(home);
        assertEquals(Arrays.asList("Layla - 35", "Maryam - 38"), cards(stack));

        filters = openFilters(home);
        // A reopened screen shows the saved range read back as decimals, so 30 and 40 show as
        // "30.0" and "40.0".
        assertEquals("30.0yr - 40.0yr", text(filters, R.id.ageText));
        Spinner marital = filters.findViewById(R.id.filterMaritalStatus);
        // The package given above is what enables the spinner on this second visit.
        assertTrue(marital.isEnabled());
        select(marital, "Divorced");
        click(filters, R.id.save);
        backTo(home);
        // Adding "Divorced" to 30–40 drops the never-married 35-year-old and leaves only the
        // 38-year-old.
        assertEquals(Arrays.asList("Maryam - 38"), cards(stack));
    }

    /** A place picked on the map is saved, listed and selected, and the search runs around it. */
    @Test
    public void filterLocationFromMap() throws Exception {
        Member me = approvedMember("Malik", "male", 64.18, -51.69);
        woman("Ina", 30, "never married", 64.17, -51.70);
        // This woman is about five degrees of latitude north of the member. She is kept out of the
        // first search, and the map place is put next to her.
        woman("Naja", 30, "never married", 69.22, -51.10);
        giveFullFilter(me);
        HomeActivity home = home(me);
        locate(64.18, -51.69);
        RecyclerView stack = home.findViewById(R.id.frame);
        // Only the woman a hundredth of a degree away is found around the member's own fix.
        assertEquals(1, stack.getAdapter().getItemCount());

        SearchFiltersActivity filters = openFilters(home);
        Spinner locations = filters.findViewById(R.id.filterLocations);
        // The permission is denied first, so choosing the map has to ask for it before anything
        // opens.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        select(locations, "Choose from Map"); // the map waits for the location permission
        // The only activity started so far is the system permission request; the map has not
        // opened yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(filters).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant result is handed to the activity directly, which lets it go on and open the
        // map.
        filters.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        MapsActivity map = next(MapsActivity.class);
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Centres the camera on the far woman's coordinates, so the place picked from the
                // map lies beside her.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(69.22, -51.10), 10));
            }
        });
        // Lets the asynchronous map callback run before the map is clicked.
        settle();
        click(map, R.id.mapView);
        click(map, R.id.savePlace);
        // Saving without a name is refused, and the map stays open.
        assertEquals("Please name this place.", toast());
        assertFalse(map.isFinishing());
        type(map, R.id.placeName, "ilulissat");
        click(map, R.id.savePlace);
        assertTrue(map.isFinishing());

        backTo(filters);
        // The typed lowercase name comes back with its first letter capitalised, and it is already
        // the selected entry.
        assertEquals("Ilulissat", locations.getSelectedItem());
        ((RangeBar) filters.findViewById(R.id.distanceSeekbar)).setSeekPinByValue(50);
        click(filters, R.id.save);
        backTo(home);
        // With the picked place as the centre, the far woman is found and the near one drops out.
        assertEquals(Arrays.asList("Naja - 30"), cards(stack));
        synchronized (store) {
            JsonNode where = store.profiles.get(me.profileId).data.path("location");
            // The member's own stored location is unchanged and is kept as [longitude, latitude]:
            // 64.18, -51.69 is stored as [-51.69,64.18].
            assertEquals("[-51.69,64.18]", where.toString());
        }
    }

    /** An approved woman of the given age and marital status. */
    private Member woman(String name, int age, String maritalStatus, double lat, double lng) throws Exception {
        // Registers and approves the member first, then completes the final profile step that
        // carries the marital status and birth date.
        Member member = approvedMember(name, "female", lat, lng);
        member.post("/api/finalStep", "profileID", member.profileId, "maritalStatus", maritalStatus,
                "dob", LocalDate.now().minusYears(age).minusDays(30) + "T10:00:00+0000");
        return member;
    }

    /** Sets the member's package to one with fullFilter in the backend's store, as a purchase would. */
    private void giveFullFilter(Member member) {
        // Gives the first catalogue package whose fullFilter flag is true. If none has it, the
        // profile is left unchanged.
        synchronized (store) {
            for (JsonNode pk : store.catalogue.path("profileType")) {
                if (!pk.path("fullFilter").asBoolean()) continue;
                Store.Profile profile = store.profiles.get(member.profileId);
                profile.data.put("type", pk.path("_id").asText());
                profile.data.put("accountType", pk.path("packageName").asText());
                // 30 days in milliseconds is 2,592,000,000, which is larger than the int maximum.
                // The long literal makes the multiplication run in long arithmetic.
                profile.packageUntil = System.currentTimeMillis() + 30 * 24 * 3600 * 1000L;
                return;
            }
        }
    }

    /**
     * Filters are reached from the settings page of Home, then its filter button.
     */
    private SearchFiltersActivity openFilters(HomeActivity home) {
        click(home, R.id.settings);
        click(home, R.id.filter);
        return next(SearchFiltersActivity.class);
    }

    /**
     * Selects the first entry whose item equals the label exactly, then settles so the selection
     * listeners run. It fails the test if no entry matches.
     */
    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** The names on the cards of the stack, top first. */
    private static List<String> cards(RecyclerView stack) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stack.getAdapter().getItemCount(); i++) {
            // Reads the name from the view holder at each adapter position, so the list follows
            // adapter order rather than the order of child views.
            names.add(((TextView) stack.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.card_name)).getText().toString());
        }
        return names;
    }
}
