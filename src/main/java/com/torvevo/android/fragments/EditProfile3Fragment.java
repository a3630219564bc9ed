/*
 * Builds nine spinners in onCreateView through setUpSpinner, each tied to one profile key. A
 * selection passes the lowercased item text to setValue, which writes one static string, and it
 * restyles the shown item. The lists come from EnumsUtils and the starting choice from the stored
 * profile JSON through EditProfile4Fragment.selectSpinnerItemByValue. Being static, the strings
 * are shared by every instance of the fragment and keep the last pick after the fragment's views
 * are gone.
 */
package com.torvevo.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.piotrek.customspinner.CustomSpinner;
import com.torvevo.android.R;
import com.torvevo.android.models.Profile;
import com.torvevo.android.utils.EnumsUtils;

import org.json.JSONArray;

/**
 * Edit page "LifeStyle": religion, smoking, drinks, food, prayer, conversion, marriage plan,
 * practice and hijab. Spinner picks go lowercased into the public static strings below, which
 * EditProfileActivity sends with finalstep; each spinner starts on the profile's stored value.
 */
public class EditProfile3Fragment extends Fragment {

    /**
     * Kept so setUpSpinner can find each spinner after onCreateView has inflated the layout.
     */
    View root;
    Profile profile;
    EnumsUtils enumsUtils;
    /**
     * Each string stays "" until its spinner reports a selection. Some names differ from their
     * keys: Smoking takes "smokes", Convert "converToIslam" and Practice "religiosity".
     */
    public static String Religion = "";
    public static String Smoking = "";
    public static String Drinks = "";
    public static String Foods = "";
    public static String Prays = "";
    public static String Convert = "";
    public static String MarriagePlan = "";
    public static String Practice = "";
    public static String Hijab = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        root = inflater.inflate(R.layout.fragment_edit_profile_3, container, false);
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception ignored) {
        }
        // Both must exist before the first setUpSpinner call, which reads the enum lists and the
        // stored profile.
        profile = new Profile(getActivity());
        enumsUtils = new EnumsUtils(getActivity());
        // Each call takes a view id, the choices and a profile key. The key must match a case in
        // setValue, or picks on that spinner are dropped.
        setUpSpinner(R.id.religion, enumsUtils.getReligion(), "religion");
        setUpSpinner(R.id.smokes, enumsUtils.getSmokes(), "smokes");
        setUpSpinner(R.id.drinks, enumsUtils.getDrinks(), "drinks");
        setUpSpinner(R.id.foods, enumsUtils.getFoods(), "foods");
        setUpSpinner(R.id.prays, enumsUtils.getPrays(), "prays");
        setUpSpinner(R.id.converToIslam, enumsUtils.getConverToIslam(), "converToIslam");
        setUpSpinner(R.id.marriagePlan, enumsUtils.getMarriagePlan(), "marriagePlan");
        setUpSpinner(R.id.religiosity, enumsUtils.getReligiosity(), "religiosity");
        setUpSpinner(R.id.hijab, enumsUtils.getHijab(), "hijab");
        return root;
    }

    /**
     * Fills the spinner with the enum list after the "Do Not Show" hint (only the hint, disabled,
     * when the list is missing) and selects the profile's value for key.
     */
    private void setUpSpinner(int id, JSONArray values, final String key) {
        CustomSpinner spinner = root.findViewById(id);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored value is the item text lowercased, so a choice "Never" is kept as
                // "never".
                setValue(key, parent.getItemAtPosition(position).toString().toLowerCase());
                // Child 0 is the view showing the current item. A failed cast, or getActivity
                // returning null after detach, is caught and printed, and the styling is skipped.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                    ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                    ((TextView) parent.getChildAt(0)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    ((TextView) parent.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Any failure while loading the list falls back to a single hint item and a disabled
        // spinner.
        try {
            spinner.initializeStringValues(enumsUtils.arrayToList(values), "Do Not Show");
            spinner.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            spinner.initializeStringValues(new String[]{"Do Not Show"});
            spinner.setEnabled(false);
        }
        // optString gives "" when the profile lacks the key, so the spinner is matched against an
        // empty value.
        EditProfile4Fragment.selectSpinnerItemByValue(spinner, profile.getProfile().optString(key));
    }

    /**
     * Maps a profile key to the static field finalstep reads for it.
     */
    private static void setValue(String key, String value) {
        // An unknown key matches no case and leaves every field as it was.
        switch (key) {
            case "religion":
                Religion = value;
                break;
            case "smokes":
                Smoking = value;
                break;
            case "drinks":
                Drinks = value;
                break;
            case "foods":
                Foods = value;
                break;
            case "prays":
                Prays = value;
                break;
            case "converToIslam":
                Convert = value;
                break;
            case "marriagePlan":
                MarriagePlan = value;
                break;
            // The "religiosity" spinner feeds Practice, the name finalstep reads.
            case "religiosity":
                Practice = value;
                break;
            case "hijab":
                Hijab = value;
                break;
        }
    }
}
