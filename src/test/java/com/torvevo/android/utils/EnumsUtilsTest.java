/*
 * Checks that EnumsUtils saves the option lists when built from a JSON object and a context, and
 * reads them back when built from a context alone. Every test first empties the preferences, so
 * lists saved by one test never show up in another. A full input of twelve lists and a howto link
 * reads back intact, with a list absent from the input giving null. A partial input shows that the
 * save stops at the first missing required list.
 */
package com.torvevo.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The option lists of /getenums are stored and read back; a missing required list stops the save there. */
@RunWith(RobolectricTestRunner.class)
public class EnumsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshStore() {
        new PrefsUtils(context).deleteAll();
    }

    @Test
    public void storesTheListsAndReadsThemBack() throws Exception {
        JSONObject enums = new JSONObject();
        for (String key : new String[] {"profileType", "complexion", "drinks", "religion", "bodytype", "prays",
                "foods", "maritalStatus", "accountType", "ethnicity", "gender", "onbehalf"})
            enums.put(key, new JSONArray().put(key + " one").put(key + " two"));
        enums.put("howto", "http://127.0.0.1/howto");

        new EnumsUtils(enums, context, "test");

        EnumsUtils stored = new EnumsUtils(context);
        // arrayToList gives the entries with an upper-case first letter, so "religion one" comes
        // back as "Religion one".
        assertArrayEquals(new String[] {"Religion one", "Religion two"}, stored.arrayToList(stored.getReligion()));
        assertEquals("onbehalf two", stored.getOnbehalf().getString(1));
        assertEquals("http://127.0.0.1/howto", stored.getHowto());
        // No "education" list was given, so reading it gives null.
        assertNull(stored.getEducation());
    }

    @Test
    public void aMissingRequiredListKeepsThoseBeforeAndSkipsTheRest() throws Exception {
        JSONObject enums = new JSONObject()
                .put("profileType", new JSONArray().put("Myself"))
                .put("complexion", new JSONArray().put("Fair"))
                .put("religion", new JSONArray().put("Islam"));
        try {
            new EnumsUtils(enums, context, "test");
            fail("drinks is required");
        } catch (JSONException expected) {
        }
        EnumsUtils stored = new EnumsUtils(context);
        // Complexion is saved before the missing drinks list and survives; religion is saved after
        // it and is absent, although the input held it.
        assertEquals("Fair", stored.getComplexion().getString(0));
        assertNull(stored.getReligion());
    }
}
