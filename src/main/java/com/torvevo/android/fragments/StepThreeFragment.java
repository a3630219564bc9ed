/*
 * Handles phone verification. The user picks a country code and types a number, and submit sends
 * the joined string to restApis.checkMobile. The reply comes back as a CheckString event on the
 * default EventBus, which is subscribed only between onStart and onStop. A "notmatched" reply
 * enables the verify button and locks submit behind a 30-second countdown, after which it becomes
 * a resend button. Verify sends the typed code to codeVerification.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.marcinorlowski.fonty.Fonty;
import com.rilixtech.CountryCodePicker;
import com.torvevo.android.R;
import com.torvevo.android.events.CheckString;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StepThreeFragment extends Fragment {

    android.view.View root;
    RESTApis restApis;
    AppCompatEditText edtPhoneNumber;
    CountryCodePicker ccp;
    boolean pV;

    public StepThreeFragment() {

    }

    @SuppressLint("ValidFragment")
    public StepThreeFragment(boolean pV) {
        this.pV = pV;
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_step_three, container, false);
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {

        }
        restApis= new RESTApis(getActivity());

        ccp = (CountryCodePicker) root.findViewById(R.id.countryPicker);
        ccp.enableHint(false);
        ccp.enablePhoneAutoFormatter(true);
        edtPhoneNumber = (AppCompatEditText) root.findViewById(R.id.phoneNumber);

        // The default country comes from the SIM's ISO code. Any Throwable, such as a missing
        // telephony service, is swallowed, and the picker keeps its own default.
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso();
            ccp.setDefaultCountryUsingNameCode(countryCodeValue);
        } catch (Throwable throwable) {

        }

        ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setAlpha(0.7f);
        ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setEnabled(false);
        ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setClickable(false);

        ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View view) {
                // The country code with plus is joined directly to the typed text. For example,
                // "+91" and "98765" give "+9198765". No trimming or validation happens here.
                String fullNumber = ccp.getSelectedCountryCodeWithPlus() + edtPhoneNumber.getText().toString();
                restApis.checkMobile(fullNumber);
                try {
                    AndroidUtilities.hideKeyboardFrom(getActivity(), view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                try {
                    AndroidUtilities.hideKeyboardFrom(getActivity(), view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only an exactly empty code is rejected, so a code of only spaces is still sent.
                if (((android.widget.EditText) root.findViewById(R.id.verifyCode)).getText().toString().equals(""))
                    Toast.makeText(getActivity(), "Code cannot be empty.", Toast.LENGTH_SHORT).show();
                else
                    restApis.codeVerification(((android.widget.EditText) root.findViewById(R.id.verifyCode)).getText().toString(), true);
            }
        });


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop pairs the subscription with the
        // visible lifecycle. Events posted while stopped don't reach onNumMatch.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNumMatch(CheckString checkString){
        // Only the "notmatched" value is handled, and any other string is ignored here. Enabling
        // verify lets the user enter the code that was sent.
        if (checkString.checkString.equals("notmatched")){

            ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setEnabled(true);
            ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setClickable(true);
            ((android.widget.Button) root.findViewById(R.id.loginDigitsVerify)).setAlpha(1f);

            getActivity().runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    // The timer is created on the UI thread, and its callbacks update the submit
                    // button every 1000 ms for 30000 ms. The label shows the whole seconds left,
                    // so 29999 ms reads "Please retry after 29...". onFinish restores the button
                    // as "Resend Code.", and pressing it calls checkMobile again.
                    new android.os.CountDownTimer(30000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setEnabled(false);
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setText("Please retry after "  + String.valueOf(millisUntilFinished / 1000) + "...");
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setClickable(false);
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setAlpha(0.7f);
                        }

                        public void onFinish() {
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setEnabled(true);
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setText("Resend Code.");
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setClickable(true);
                            ((android.widget.Button) root.findViewById(R.id.loginDigitsSubmit)).setAlpha(1f);
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * When the fragment is reported as hidden, the keyboard is forced closed. If that fails, the
     * exception's message is logged instead of thrown.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {

            try {
                Log.e("ST3", "visible");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                Log.e("ST3", "invisible");
                AndroidUtilities.hideKeyboardForce(getActivity());
            } catch (Exception e) {
                Log.e("ST3", e.getLocalizedMessage());
            }

        }
    }

}
