/*
 * Runs the sign-up screen, which registers an account either from a form or through Facebook
 * login. A form submit copies the field texts into fields and runs annotation-based validation. On
 * success it sends the nickname, email, password and country-prefixed phone number to
 * RESTApis.register. A Facebook login fetches the profile through a Graph request and sends it to
 * RESTApis.fbSignup. Both flows report back through onSignupSucces or onSignupFailed on this
 * fragment, and the fb flag picks which branch of onSignupSucces runs; one branch waits for a
 * GotEnums event, which this fragment only receives between onStart and onStop.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.marcinorlowski.fonty.Fonty;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.rilixtech.CountryCodePicker;
import com.torvevo.android.R;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.events.GotEnums;
import com.torvevo.android.interfaces.SignUpInterface;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.FragmentsUtils;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SignupFragment extends Fragment implements SignUpInterface.CustomSignupListener, Validator.ValidationListener {
    RESTApis restApis;
    @ConfirmPassword
    @NotEmpty
    TextInputEditText confirmPassword;
    /**
     * Nickname must be non-empty and at most 10 characters; the message text is what the field
     * shows on failure.
     */
    @Length(max = 10, message = "Should be less than 10")
    @NotEmpty
    EditText nickname;
    @Email
    @NotEmpty
    EditText email;
    /**
     * Any characters are accepted as long as there are at least 3.
     */
    @NotEmpty
    @Password(scheme = Password.Scheme.ANY, min = 3)
    TextInputEditText password;
    /**
     * The number is only checked for being non-empty; its country prefix comes from ccp at submit
     * time.
     */
    @NotEmpty
    AppCompatEditText edtPhoneNumber;
    CountryCodePicker ccp;
    Validator validator;
    /**
     * Points at this fragment, so RESTApis calls back into onSignupSucces or onSignupFailed after
     * register or fbSignup.
     */
    SignUpInterface.CustomSignupListener customSignupListener;
    /**
     * Snapshots of the field text taken at submit and read later in onValidationSucceeded, because
     * validation reports through a callback rather than returning a result.
     */
    String Nickname, Email;
    // Kept in memory for the back refill only: passwords are not written to preferences.
    static String Passwordd = "", ConfirmPassword = "";
    PrefsUtils prefsUtils;
    /**
     * Set false by the form submit and true by the Facebook button; onSignupSucces branches on it.
     */
    boolean fb = false;
    GraphRequest request;
    AccessToken accessToken;
    /**
     * When true, onCreateView refills the form from preferences and from the static password
     * fields.
     */
    boolean back = false;

    @SuppressLint("ValidFragment")
    public SignupFragment(boolean back) {
        this.back = back;
    }

    private CallbackManager callbackManager;
    LoginButton loginButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        Fonty.setFonts((ViewGroup) view);
        customSignupListener = this;
        restApis = new RESTApis(getActivity());
        validator = new Validator(this);
        validator.setValidationListener(this);
        prefsUtils = new PrefsUtils(getActivity());
        ccp = view.findViewById(R.id.countryPicker);
        ccp.enableHint(false);
        ccp.enablePhoneAutoFormatter(true);
        edtPhoneNumber = view.findViewById(R.id.phoneNumber);
        // Preselects the picker from the SIM country; any failure, such as a missing telephony
        // service, is swallowed and leaves the picker as it was.
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso();
            ccp.setDefaultCountryUsingNameCode(countryCodeValue);
        } catch (Throwable e) {
        }

        nickname = view.findViewById(R.id.signupNickname);
        email = view.findViewById(R.id.signupEmail);
        password = view.findViewById(R.id.signupPassword);
        confirmPassword = view.findViewById(R.id.signupConfirmPassword);
        // tempnickname and tempemail were saved by onValidationSucceeded on an earlier submit,
        // with the email trimmed.
        if (back) {
            try {
                nickname.setText(prefsUtils.getFromPrefsWithDefault("tempnickname", ""));
                email.setText(prefsUtils.getFromPrefsWithDefault("tempemail", ""));
                password.setText(Passwordd);
                confirmPassword.setText(ConfirmPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Button signupSubmit = view.findViewById(R.id.signupSubmit);
        signupSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtilities.hideKeyboardFrom(getActivity(), view);

                // Resets fb so that a success following an earlier Facebook attempt takes the form
                // branch.
                fb = false;
                Nickname = nickname.getText().toString();
                Email = email.getText().toString();
                // Assigning the statics here keeps the last typed passwords for a later back
                // refill, even if validation then fails.
                Passwordd = password.getText().toString();
                ConfirmPassword = confirmPassword.getText().toString();
                // Results arrive at onValidationSucceeded or onValidationFailed, not as a return
                // value.
                validator.validate();
            }
        });


        loginButton = view.findViewById(R.id.login_button);
        // Routes the login result to this fragment's onActivityResult, which passes it on to
        // callbackManager.
        loginButton.setFragment(this);

        ImageView fbLogin = view.findViewById(R.id.fbLogin);

        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image forwards the tap to loginButton and then marks the flow as Facebook.
                loginButton.performClick();
                fb = true;

            }
        });

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // Requests the email permission so that the Graph request can return the email field.
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = AccessToken.getCurrentAccessToken();
                Log.e("Access Token Login", accessToken.toString());
                // An expired token stops here, without calling the listener or showing any
                // message.
                if (!accessToken.isExpired()) {


                    request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.e("Facebook Response", response.toString());
                            try {
                                Log.e("Facebook Response", response.toString());
                                JSONObject json = new JSONObject(response.getRawResponse());
                                Log.e("facebook", json.toString());
                                // optString returns an empty string for a missing key instead of
                                // throwing, so fbSignup can receive empty values, for example when
                                // no email is granted.
                                String fbName = json.optString("name");
                                String fbId = json.optString("id");
                                String email = json.optString("email");
                                // The Facebook id fills both the first and the fourth argument.
                                restApis.fbSignup(fbId, fbName, email, fbId, customSignupListener);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    Bundle parameters = new Bundle();
                    // Asks Graph for four fields; only id, name and email are read in onCompleted.
                    parameters.putString("fields", "id,name,email,link");
                    request.setParameters(parameters);
                    // Runs asynchronously; onCompleted fires later with the response.
                    request.executeAsync();


                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        return view;
    }

    @Override
    public void onSignupSucces(String st) {
        Log.e("st", st);
        // Example: with fb true and st "202", only getEnums is called here; the switch to
        // StepOneFragment(true, ...) happens in gotEnums once the event arrives.
        if (fb && st.equals("202")) {
                restApis.getEnums();


        } else if (fb && st.equals("200")) {



            // With fb true and st "200", IntroActivity starts right after the enums request,
            // without waiting for GotEnums, and the host activity is finished.
            try {
                restApis.getEnums();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            getActivity().startActivity(new Intent(getActivity(), IntroActivity.class));
            getActivity().finish();




        } else {
            // Every other case, including every result of the form flow, opens StepOneFragment
            // with all flags false.
            new FragmentsUtils(getActivity()).switchFragmentwithToolbar(R.id.container, 2, new StepOneFragment(false, false, false), R.id.simpleBar, R.id.simpleBar, false);
        }
    }

    @Override
    public void onSignupFailed(String st) {
        // The failure text from RESTApis is shown to the user as is.
        new ToastUtils(getActivity()).showToast(st);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login callback registered in onCreateView never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onValidationSucceeded() {
         // Example: with the picker at +44 and the field holding 7700900123, this gives
         // +447700900123; the phone text is used raw, not trimmed.
         String generatedCode=ccp.getSelectedCountryCodeWithPlus()+edtPhoneNumber.getText().toString();

        // The preferences are saved right after the request is sent, whatever its outcome, so that
        // a later back refill finds them.
        restApis.register(Nickname,Email,Passwordd,generatedCode,customSignupListener);
        prefsUtils.saveToPrefs("tempnickname", Nickname);
        prefsUtils.saveToPrefs("tempemail", Email.trim());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error puts its collated message on the error popup of the field that failed.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof TextInputEditText) {
                ((TextInputEditText) view).setError(message);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so gotEnums only receives events posted while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void gotEnums(GotEnums gotEnums) {
        Log.e("got enums", "true");

        // Reached only after a Facebook signup that returned "202" and requested the enums, which
        // then opens StepOneFragment with its first flag true.
        new FragmentsUtils(getActivity()).switchFragmentwithToolbar(R.id.container, 2, new StepOneFragment(true, false, false), R.id.simpleBar, R.id.simpleBar, false);
    }

}
