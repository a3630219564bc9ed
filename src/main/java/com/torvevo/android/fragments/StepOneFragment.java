/*
 * Runs the first onboarding step. The user picks a profile type, a gender or an on-behalf-of
 * relation, a date of birth and a religion sect. Each choice is held in a string field, with
 * boolean flags beside them. The complete button checks these values in a fixed order, sends them
 * through restApis.stepOne with this fragment as the listener, and saves each one under a "temp…"
 * preference key. When built with back set, the saved spinner values are reselected, and the
 * profile-type listener reloads the saved date strings. onStepOneSuccess then opens
 * ProfileVerificationActivity or swaps in StepTwoFragment, depending on delProf.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.marcinorlowski.fonty.Fonty;
import com.piotrek.customspinner.CustomSpinner;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.dialogActivities.ProfileVerificationActivity;
import com.torvevo.android.interfaces.StepOneInterface;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.FragmentsUtils;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ValidFragment")
public class StepOneFragment extends Fragment implements DatePickerDialog.OnDateSetListener, StepOneInterface.StepOneListener {

    android.view.View root;
    EnumsUtils enumsUtils;
    /**
     * Each flag is set by one picker: one by profile type, two by gender, three by date of birth
     * and fourth by sect. Of these, three is the one the submit check reads.
     */
    boolean one= false, two=false, three = false, fourth = false;
    /**
     * The spinner values are lower-cased item texts, and an empty string means no real choice yet.
     * dob is the timestamp sent to the server, while dateofbirth is the d/M/yyyy text shown on the
     * date button.
     */
    String profiletype="", Gender="", dob="", religion="", obo="", dateofbirth = "";
    StepOneInterface.StepOneListener stepOneListener;
    RESTApis restApis;
    android.widget.Button date;
    PrefsUtils prefsUtils;
    /**
     * fb forces the second profile-type item, delProf picks where onStepOneSuccess goes, and back
     * restores earlier answers from preferences.
     */
    boolean fb = false, delProf = false, back = false;
    ToastUtils toastUtils;

    public StepOneFragment() {
    }

    @SuppressLint("ValidFragment")
    public StepOneFragment(boolean fb, boolean delProf, boolean back) {

        this.fb = fb;
        this.delProf = delProf;
        this.back = back;
    }

    @android.support.annotation.Nullable
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_step_one,container,false);
        toastUtils = new ToastUtils(getActivity());
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {

        }

        prefsUtils = new PrefsUtils(getActivity());
        enumsUtils = new EnumsUtils(getActivity());
        restApis= new RESTApis(getActivity());
        // The anonymous click listener below passes this field to stepOne, so the fragment itself
        // receives onStepOneSuccess and onStepOneFailed.
        stepOneListener = this;
        date = (android.widget.Button) root.findViewById(R.id.dob);

        final CustomSpinner spinner = (CustomSpinner) root.findViewById(R.id.profileType);
        try {
            spinner.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getProfileType()), "Profile Type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2,long arg3)
            {
                // In fb mode the user's choice is ignored. Item 1 is always taken and the spinner
                // is forced back to it, and neither layout visibility nor Gender or obo is
                // touched.
                if (fb){

                    profiletype = arg0.getItemAtPosition(1).toString().toLowerCase();
                    Log.e("pt", profiletype);
                    arg0.setSelection(1);
                    one = true;

                }else {

                    // The item containing "Profile Type" is the hint passed to
                    // initializeStringValues. Choosing it empties profiletype, so submit reports
                    // "Please select profile type."
                    if (arg0.getItemAtPosition(arg2).toString().contains("Profile Type")) {
                        profiletype = "";
                    } else {

                        profiletype = arg0.getItemAtPosition(arg2).toString().toLowerCase();
                        one = true;

                        // For these types the gender layout is hidden and Gender is cleared, so
                        // the submit check is met by obo instead. The on-behalf-of spinner is
                        // refilled and gets a new listener each time such a type is chosen.
                        if (profiletype.contains("on behalf of my")) {

                            ((android.widget.RelativeLayout) root.findViewById(R.id.onBehalfOfRel)).setVisibility(android.view.View.VISIBLE);
                            ((android.widget.RelativeLayout) root.findViewById(R.id.genderLayout)).setVisibility(android.view.View.GONE);
                            Gender = "";
                            CustomSpinner spinner3 = (CustomSpinner) root.findViewById(R.id.onBehalfOf);

                            try {
                                spinner3.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getOnbehalf()), "On Behalf Of");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            spinner3.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {

                                    // Choosing the hint item clears obo and restores the plain
                                    // label. In back mode the saved date text then overwrites that
                                    // label, and three is set so submit passes without reopening
                                    // the dialog.
                                    if (parent.getItemAtPosition(position).toString().contains("On Behalf Of")) {

                                        obo = "";
                                        date.setText("Date of Birth");

                                        if (back) {

                                            dob = prefsUtils.getFromPrefsWithDefault("tempdobcal","");
                                            dateofbirth = prefsUtils.getFromPrefsWithDefault("tempdob", "Date Of Birth");
                                            date.setText(dateofbirth);
                                            three = true;
                                        }
                                    } else {
                                        obo = parent.getItemAtPosition(position).toString().toLowerCase();
                                        // For example, an item "Son" gives obo "son" and the label
                                        // "Son's Date of Birth", since capitalize raises only the
                                        // first letter.
                                        date.setText(StringUtils.capitalize(obo) + "'s Date of Birth");

                                        if (back){

                                            dob = prefsUtils.getFromPrefsWithDefault("tempdobcal","");
                                            dateofbirth = prefsUtils.getFromPrefsWithDefault("tempdob", "Date Of Birth");
                                            date.setText(dateofbirth);
                                            three = true;

                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

                                }
                            });
                        } else {

                            ((android.widget.RelativeLayout) root.findViewById(R.id.genderLayout)).setVisibility(android.view.View.VISIBLE);
                            ((android.widget.RelativeLayout) root.findViewById(R.id.onBehalfOfRel)).setVisibility(android.view.View.GONE);
                            // Other profile types show gender instead. Clearing obo means a stale
                            // relation can't satisfy the gender-or-obo check.
                            obo = "";
                            date.setText("Date of Birth");
                            if (back) {

                                dob = prefsUtils.getFromPrefsWithDefault("tempdobcal", "");
                                dateofbirth = prefsUtils.getFromPrefsWithDefault("tempdob", "Date Of Birth");
                                date.setText(dateofbirth);
                                three = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            one= false;
            }
        });

        final CustomSpinner spinner1 = (CustomSpinner) root.findViewById(R.id.gender);
        try {
            spinner1.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getGender()), "Gender");
        } catch (Exception e) {
            e.printStackTrace();
        }
        spinner1.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2,long arg3)
            {
                // two is set even when the hint is chosen. Only Gender being empty decides the
                // submit check. The hint match here is exact equality, unlike the contains checks
                // on the other spinners.
                two=true;
                if (arg0.getItemAtPosition(arg2).toString().equals("Gender"))
                    Gender = "";
                else
                    Gender = arg0.getItemAtPosition(arg2).toString().toLowerCase();

            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
               two=false;
            }
        });

        final CustomSpinner spinner2 = (CustomSpinner) root.findViewById(R.id.sect);
        try {
            spinner2.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getReligion()), "Religion Sect");
        } catch (Exception e) {
            e.printStackTrace();
        }
        spinner2.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2,long arg3)
            {
                if (arg0.getItemAtPosition(arg2).toString().contains("Religion Sect"))
                    religion = "";
                else {
                    religion = arg0.getItemAtPosition(arg2).toString().toLowerCase();
                    fourth = true;
                }
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                fourth = false;
            }
        });

        date.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Clearing three before the dialog opens means that cancelling it leaves submit
                // blocked until onDateSet runs again.
                three=false;
                Calendar calendar = Calendar.getInstance();
                // The default date and the latest allowed date are both today minus 19 years, and
                // months are zero-based. For 10 March in year Y, the newest selectable birth date
                // is 10 March of Y-19. The earliest is 1 January 1900.
                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                        .context(getActivity())
                        .callback(StepOneFragment.this)
                        .defaultDate(calendar.get(Calendar.YEAR) - 19, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                        .minDate(1900, 0, 1)
                        .maxDate(calendar.get(Calendar.YEAR) - 19, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                builder.build().show();
            }
        });

        ((android.widget.Button) root.findViewById(R.id.stepOne_complete)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {


                // The checks run in order, and only the first failure is toasted. Either Gender or
                // obo must be non-empty, which matches the layout toggling above.
                if (profiletype.equals("") || (Gender.equals("") && obo.equals("")) || !three || religion.equals("")) {

                    if (profiletype.equals(""))
                        toastUtils.showToast("Please select profile type.");
                    else if (Gender.equals("") && obo.equals(""))
                        toastUtils.showToast("Please select gender.");
                    else if (!three)
                        toastUtils.showToast("Please select date of birth.");
                    else if (religion.equals(""))
                        toastUtils.showToast("Please select sect.");

                }else{

                    // The preferences are written once stepOne returns, without waiting for
                    // onStepOneSuccess. These are the keys the back path and the date listeners
                    // read later.
                    restApis.stepOne(profiletype, Gender, obo, "" , dob , religion, stepOneListener);

                    prefsUtils.saveToPrefs("tempprofiletype", profiletype);
                    prefsUtils.saveToPrefs("tempGender", Gender);
                    prefsUtils.saveToPrefs("tempobo", obo);
                    prefsUtils.saveToPrefs("tempdob", dateofbirth);
                    prefsUtils.saveToPrefs("tempdobcal", dob);
                    prefsUtils.saveToPrefs("tempreligion", religion);

                }
            }
        });

        if (back){

            try {

                // Selecting the saved profile type fires its listener. That listener's back branch
                // reloads tempdob and tempdobcal and sets three. Any exception here is printed and
                // the rest of the restore is skipped.
                selectSpinnerItemByValue(spinner, prefsUtils.getFromPrefsWithDefault("tempprofiletype", ""));
                selectSpinnerItemByValue(spinner1, prefsUtils.getFromPrefsWithDefault("tempGender", ""));
                selectSpinnerItemByValue(spinner2, prefsUtils.getFromPrefsWithDefault("tempreligion", ""));
                Log.e("dob", prefsUtils.getFromPrefsWithDefault("tempdob", "Date Of Birth"));

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return root;
    }


    @Override
    public void onStepOneSuccess(String data) {
        // Shows the message passed in. With delProf set, it starts the verification activity,
        // finishes the host activity and clears HomeActivity's sent flag, ignoring any error from
        // that call. Otherwise the container is switched to StepTwoFragment.
        Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
        if (delProf){
            getActivity().startActivity(new Intent(getActivity(), ProfileVerificationActivity.class));
            getActivity().finish();
            try {
                HomeActivity.setSent(false);
            } catch (Exception e) {

            }
        }else
        new FragmentsUtils(getActivity()).switchFragmentwithToolbar(R.id.container, 3, new StepTwoFragment(),R.id.simpleBar, R.id.selfieBar, false);
    }

    @Override
    public void onStepOneFailed(String data) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
        // monthOfYear is zero-based. For example, 5 March 2000 arrives as (2000, 2, 5) and is
        // shown as "5/3/2000", with no zero padding.
        dateofbirth = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        Log.e("date", dateofbirth);
        int month = monthOfYear+1;
        Log.e("date:","year: " + year + "  month:  "+(month) + "     dayofmonth:  "+dayOfMonth);

        // The Calendar starts from the current instant, so every time field is overwritten. month
        // - 1 brings back the zero-based month. Fixing the time at noon keeps the same calendar
        // day when the timestamp is read in any zone within twelve hours of the device's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The output uses the device's default zone, with Z giving a numeric offset. For example,
        // 5 March 2000 at UTC+5:30 becomes "2000-03-05T12:00:00+0530".
        dob = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(calendar.getTime()).toString();

        Log.e("dob", dob);
        three= true;

        ((android.widget.Button) root.findViewById(R.id.dob)).setText(dateofbirth);
        Log.e("sending now", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(calendar.getTime()));


    }

    /**
     * Selects the first adapter item equal to the value with its first letter capitalized. Values
     * were saved lower-cased, so "on behalf of my son" matches only an item reading "On behalf of
     * my son". If nothing matches, the selection is unchanged. A failed adapter cast is caught and
     * printed.
     */
    public static void selectSpinnerItemByValue(CustomSpinner spnr, String value)
    {
        try {

            Log.e("here in comp", value);
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnr.getAdapter();
            for (int position = 0; position < adapter.getCount(); position++) {
                if(adapter.getItem(position).equals(StringUtils.capitalize(value))) {
                    spnr.setSelection(position);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
