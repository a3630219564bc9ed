/*
 * Builds the fourth profile-editing page, with a date-of-birth label and five spinners for
 * complexion, ethnicity, body type, height and weight, each filled from the stored profile JSON.
 * Nothing is saved from here. Each listener writes its choice into a public static field, and
 * onDateSet writes DOB, so other code can read the latest picks. The listeners are attached before
 * the spinners get their lists and preselection at the end of onCreateView, so any selection event
 * raised during setup goes through the same handlers as a user pick. setMenuVisibility hides the
 * keyboard when the page's menu becomes visible.
 */
package com.torvevo.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.piotrek.customspinner.CustomSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.torvevo.android.R;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.EnumsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class EditProfile4Fragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    View root;
    RESTApis restApis;
    Profile profile;
    TextView dob;
    CustomSpinner height, weight;
    /**
     * These are static, so the values belong to the class rather than to one fragment: they
     * outlive a rebuilt view, and a new instance starts with whatever the last one left. In this
     * class DOB is written only by onDateSet, Height and Weight are written by their listeners,
     * and the other three get lowercased spinner labels.
     */
    public static String DOB = "";
    public static String Height = "";
    public static String Weight = "";
    public static String BodyType = "";
    public static String Ethnicity = "";
    public static String Complexion = "";
    EnumsUtils enumsUtils;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_edit_profile_4, container, false);
        try {
            // A failure while applying fonts is ignored, so the page still builds with the default
            // typefaces.
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception ignored) {
        }
        restApis = new RESTApis(getActivity());
        // Profile exposes the stored profile as a JSON object, and every prefilled value below is
        // read from it.
        profile = new Profile(getActivity());
        enumsUtils = new EnumsUtils(getActivity());
        CustomSpinner complexion = root.findViewById(R.id.complexion);
        CustomSpinner ethnicity = root.findViewById(R.id.ethnicity);
        CustomSpinner bodyType = root.findViewById(R.id.bodyType);
        height = root.findViewById(R.id.height);
        weight = root.findViewById(R.id.weight);
        dob = root.findViewById(R.id.dob);
        try {
            // The pattern has no space after the comma, so a stored birth date shows as, for
            // example, "Mar 5,1990".
            SimpleDateFormat dt = new SimpleDateFormat("MMM d,yyyy");
            // If the profile has no "dob" key, getString throws and the rest of this block is
            // skipped. The label then keeps its layout text and styling, and no click listener is
            // attached.
            dob.setText(dt.format(AndroidUtilities.parsedDOB(profile.getProfile().getString("dob"))));
            dob.setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
            dob.setTypeface(null, Typeface.BOLD);
            dob.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            dob.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            dob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The picker opens at the stored profile date on each click, not at a date
                        // picked earlier in this session.
                        Date dateToSet = AndroidUtilities.parsedDOB(profile.getProfile().getString("dob"));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateToSet);
                        // Passing this fragment as the listener makes the chosen date arrive in
                        // onDateSet.
                        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(EditProfile4Fragment.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show(getActivity().getFragmentManager(), "DPD");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 of the spinner is the view showing the current choice. It is restyled to
                // match the dob label (primary colour, bold, right-aligned). A missing child or a
                // non-TextView throws, and that error is only logged. The other four listeners do
                // the same.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                    ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                    ((TextView) parent.getChildAt(0)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    ((TextView) parent.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // position 0 is the "Do Not Show" hint, which sends no height; position 1 is
                // 120 cm
                Height = position != 0 ? String.valueOf(position + 119) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the value keeps it in step with a spinner that has no choice, as the
                // hint case does.
                Height = "";
            }
        });

        weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                    ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                    ((TextView) parent.getChildAt(0)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    ((TextView) parent.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Same layout as height, with the hint at 0. Position 1 is 40 kg, so position 31
                // gives "70". The hint sends no weight.
                Weight = position != 0 ? String.valueOf(position + 39) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Weight = "";
            }
        });

        complexion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is stored lowercased with the default locale. selectSpinnerItemByValue
                // compares ignoring case, so the stored value finds this label again.
                Complexion = parent.getItemAtPosition(position).toString().toLowerCase();
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                    ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                    ((TextView) parent.getChildAt(0)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    ((TextView) parent.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // Unlike height and weight, no selection leaves the previous Complexion value in
            // place. The same holds for ethnicity and body type.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ethnicity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This works like complexion: the label is lowercased and stored as the ethnicity
                // value.
                Ethnicity = parent.getItemAtPosition(position).toString().toLowerCase();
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

        bodyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This works like complexion: the label is lowercased and stored as the body type
                // value.
                BodyType = parent.getItemAtPosition(position).toString().toLowerCase();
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

        try {
            // The EnumsUtils list gets a "Do Not Show" hint. If loading the list throws, the
            // spinner gets only the hint and is disabled, so the user cannot pick a value. The
            // ethnicity and body type blocks below do the same.
            complexion.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getComplexion()), "Do Not Show");
            complexion.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            complexion.initializeStringValues(new String[]{"Do Not Show"});
            complexion.setEnabled(false);
        }

        try {
            ethnicity.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getEthnicity()), "Do Not Show");
            ethnicity.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            ethnicity.initializeStringValues(new String[]{"Do Not Show"});
            ethnicity.setEnabled(false);
        }

        try {
            bodyType.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getBodytype()), "Do Not Show");
            bodyType.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            bodyType.initializeStringValues(new String[]{"Do Not Show"});
            bodyType.setEnabled(false);
        }

        // The 131 labels run from "120 cm" (i = 0) to "250 cm" (i = 130). With the hint at
        // position 0, "175 cm" sits at position 56, and the height listener turns that back into
        // 56 + 119 = "175".
        String[] heightsListValues = new String[131];
        for (int i = 0; i < heightsListValues.length; i++) {
            heightsListValues[i] = (i + 120) + " cm";
        }
        height.initializeStringValues(heightsListValues, "Do Not Show");

        // The 111 labels run from "40 kgs" to "150 kgs". The last one sits at position 111 once
        // the hint is added, and the weight listener maps it to 111 + 39 = "150".
        String[] weightsListValues = new String[111];
        for (int i = 0; i < weightsListValues.length; i++) {
            weightsListValues[i] = (i + 40) + " kgs";
        }
        weight.initializeStringValues(weightsListValues, "Do Not Show");

        // optString returns a default instead of throwing when a key is missing. A value that no
        // label matches leaves the spinner's selection as it was.
        selectSpinnerItemByValue(complexion, profile.getProfile().optString("complexion"));
        selectSpinnerItemByValue(ethnicity, profile.getProfile().optString("ethnicity"));
        selectSpinnerItemByValue(bodyType, profile.getProfile().optString("bodyType"));
        // Height is preselected only when the key exists. getInt throws for a value that is not a
        // number, and that is caught. The number is turned into text for the substring search in
        // selectHeightValue.
        if (profile.getProfile().has("height")) try {
            selectHeightValue(height, String.valueOf(profile.getProfile().getInt("height")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (profile.getProfile().has("weight")) try {
            selectWeightValue(weight, String.valueOf(profile.getProfile().getInt("weight")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Scans the items and selects the first whose text contains the value, so "175" selects "175
     * cm". Because matching is by substring, the earliest label containing the digits wins. Each
     * comparison is logged. Any exception, such as an adapter that is not an ArrayAdapter, is
     * logged and selects nothing.
     */
    public static void selectHeightValue(CustomSpinner spnr, String value) {
        try {
            ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
            for (int position = 0; position < adapter.getCount(); position++) {
                Log.e("Zafaf height ", "profile: " + value + "   comp: " + spnr.getItem(position));
                if (String.valueOf(spnr.getItem(position)).contains(value)) {
                    Log.e("Zafaf height sel", "profile: " + value + "   comp: " + spnr.getItem(position));
                    spnr.setSelection(position);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This works the same way for weight: "70" selects "70 kgs", because no earlier label contains
     * those digits.
     */
    public static void selectWeightValue(CustomSpinner spnr, String value) {
        try {
            ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
            for (int position = 0; position < adapter.getCount(); position++) {
                Log.e("Zafaf weight ", "profile: " + value + "   comp: " + spnr.getItem(position));
                if (String.valueOf(spnr.getItem(position)).contains(value)) {
                    Log.e("Zafaf weight sel", "profile: " + value + "   comp: " + spnr.getItem(position));
                    spnr.setSelection(position);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the label equal to the value, ignoring case (the profile stores lowercased labels).
     */
    public static void selectSpinnerItemByValue(CustomSpinner spnr, String value) {
        try {
            ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
            for (int position = 0; position < adapter.getCount(); position++) {
                // The match is exact apart from case, so a stored value that is only part of a
                // label selects nothing.
                if (StringUtils.equalsIgnoreCase(String.valueOf(adapter.getItem(position)), value)) {
                    spnr.setSelection(position);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // This string is built only for the log line below.
        String date = dayOfMonth + "/" + monthOfYear + "/" + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d,yyyy");
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set. The hour, minute and second stay those of the moment
        // the date was picked.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // DOB receives Date.toString() output, for example "Tue Mar 05 14:20:11 GMT 1990", which
        // includes time and zone. The label shows "Mar 5,1990".
        String currentDate = calendar.getTime().toString();
        String dateNew = dateFormat.format(calendar.getTime());
        Log.e("date", date);
        Log.e("dateNew", dateNew);
        TextView datetxt = root.findViewById(R.id.dob);
        datetxt.setText(dateNew);
        // This is the only place in the class that assigns DOB.
        DOB = currentDate;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // When the page's menu becomes visible, the keyboard is hidden against root. Any error is
        // caught and only logged.
        if (visible) {
            try {
                Log.e("EP4", "visible");
                AndroidUtilities.hideKeyboardFrom(getActivity(), root);
            } catch (Exception e) {
                Log.e("EP4", e.getLocalizedMessage());
            }
        }
    }
}
