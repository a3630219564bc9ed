/*
 * Builds the fifth profile-editing page, with job title and company text fields, an education
 * spinner and a searchable profession spinner, each prefilled from the stored profile JSON. As on
 * the fourth page, nothing is saved here. Text watchers and selection listeners copy the current
 * values into public static fields for other code to read. The selection listeners are attached
 * before the spinners get their lists and preselection, so setup selections go through the same
 * handlers as user picks.
 */
package com.torvevo.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.piotrek.customspinner.CustomSpinner;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.torvevo.android.R;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.ProgressUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

public class EditProfile5Fragment extends Fragment {

    View root;
    RESTApis restApis;
    Profile profile;
    EnumsUtils enumsUtils;
    SearchableSpinner profession;
    ProgressUtils progressUtils;
    EditText jobTitle, companyName;
    Toolbar toolbar;
    /**
     * These are static, so the values belong to the class and outlive any one fragment view.
     */
    public static String Education = "";
    public static String Profession = "";
    public static String JobTitle = "";
    public static String CompanyName = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_edit_profile_5, container, false);
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception ignored) {
        }
        restApis = new RESTApis(getActivity());
        profile = new Profile(getActivity());
        enumsUtils = new EnumsUtils(getActivity());
        progressUtils = new ProgressUtils(getActivity());
        CustomSpinner education = root.findViewById(R.id.education);
        profession = root.findViewById(R.id.profession);
        jobTitle = root.findViewById(R.id.jobTitle);
        companyName = root.findViewById(R.id.companyName);

        try {
            // A missing "job" key makes getString throw. The error is logged and the field stays
            // empty, and the company block below behaves the same.
            jobTitle.setText(profile.getProfile().getString("job"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            companyName.setText(profile.getProfile().getString("company"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The watcher is added after the prefill, so the setText above does not write JobTitle. It
        // changes only when the user edits the field.
        jobTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is copied on every change, including an empty string when
                // the field is cleared.
                JobTitle = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        companyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CompanyName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        education.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Lowercasing with Locale.ENGLISH gives the same result whatever the device
                // language, so letters such as "I" do not become locale-specific forms.
                Education = parent.getItemAtPosition(position).toString().toLowerCase(Locale.ENGLISH);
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

        profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Profession is lowercased the same way as education.
                Profession = parent.getItemAtPosition(position).toString().toLowerCase(Locale.ENGLISH);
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

        // Both lists load in one try. If profession fails after education succeeded, the catch
        // still resets education to the hint and disables it, and profession gets no adapter.
        try {
            education.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getEducation()), "Do Not Show");
            education.setEnabled(true);
            profession.setTitle("Select Profession");
            // Profession uses a plain ArrayAdapter with no "Do Not Show" hint. The title heads the
            // spinner's search dialog.
            profession.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, enumsUtils.arrayToList(enumsUtils.getProfession())));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Excption1", e.getLocalizedMessage());
            education.initializeStringValues(new String[]{"Do Not Show"});
            education.setEnabled(false);
        }
        try {
            // getString throws when the key is missing, and so does a spinner without an
            // ArrayAdapter. Either way the error is logged and nothing is preselected.
            selectSpinnerItemByValue(education, profile.getProfile().getString("education"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Excption2", e.getLocalizedMessage());
        }
        try {
            selectSearchSpinnerItemByValue(profession, profile.getProfile().getString("profession"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Excption3", e.getLocalizedMessage());
        }
        return root;
    }

    /**
     * Selects the first label that contains the value, ignoring case, so a stored "master" selects
     * the first label containing "Master". There is no try block here, so a bad adapter throws to
     * the caller, which catches it in onCreateView.
     */
    public static void selectSpinnerItemByValue(CustomSpinner spnr, String value) {
        ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (StringUtils.containsIgnoreCase(String.valueOf(adapter.getItem(position)), value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    /**
     * This is the same contains-based search for the searchable profession spinner.
     */
    public static void selectSearchSpinnerItemByValue(SearchableSpinner spnr, String value) {
        ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (StringUtils.containsIgnoreCase(String.valueOf(adapter.getItem(position)), value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }
}
