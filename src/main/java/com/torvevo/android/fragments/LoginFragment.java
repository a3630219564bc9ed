/*
 * Signs a user in either by email and password or through Facebook, then sends them on to the
 * admin or intro screen. The submit button runs Saripaar validation over the annotated fields.
 * Only a passing result reaches the REST login, while failures are written back onto the fields as
 * errors. The Facebook path works the SDK login button from a custom image, gets the result
 * through onActivityResult and the callback manager, asks the Graph API for the profile, and
 * passes it to the REST Facebook login. Both REST calls report back to this fragment as the login
 * listener, so onLoginSuccess decides where the user goes.
 */
package com.torvevo.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.torvevo.android.R;
import com.torvevo.android.activities.AdminActivity;
import com.torvevo.android.activities.ChangePassword;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.interfaces.LoginInterface;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.ProgressUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements LoginInterface.CustomLoginListener,Validator.ValidationListener {

    /**
     * Saripaar reads these annotations each time validate() runs: the username must be non-empty
     * and an email address, while the password only has to be non-empty.
     */
    @NotEmpty
    @Email
    EditText username;
    @NotEmpty
    TextInputEditText password;
    /**
     * Set to this fragment in onCreateView; both REST logins and the Graph parse-failure path
     * report through it.
     */
    LoginInterface.CustomLoginListener customLoginListener;
    RESTApis restApis;
    Validator validator;
    LoginButton loginButton;
    GraphRequest request;
    AccessToken accessToken;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        // The validator is bound to this fragment so that it scans the annotated fields declared
        // here, and the listener receives the pass or fail result of every validate() call.
        validator = new Validator(this);
        validator.setValidationListener(this);
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception ex) {
        }
        username = root.findViewById(R.id.loginUsername);
        password = root.findViewById(R.id.loginPassword);
        customLoginListener = this;
        restApis = new RESTApis(getActivity());
        ((TextView) root.findViewById(R.id.forgotPassowrd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), ChangePassword.class);
                in.putExtra("inApp", false);

                getActivity().startActivity(in);

            }
        });
        ((Button) root.findViewById(R.id.loginSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the annotated fields, then calls either onValidationSucceeded or
                // onValidationFailed.
                validator.validate();


            }
        });
        loginButton = root.findViewById(R.id.login_button);
        // Binding the SDK button to this fragment makes the login start from here, so the result
        // comes back to this fragment's onActivityResult.
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList(
                "email"));
        ((ImageView)root.findViewById(R.id.fbLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image only forwards its click, so the SDK button still does the actual
                // login.
                loginButton.performClick();
            }
        });
        // Must exist before any login result arrives: onActivityResult passes every result to it,
        // and it routes the Facebook one to the callback registered below.
        callbackManager=CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is read from the SDK's current token rather than from loginResult; the
                // HUD shown next is stopped in this class only on the parse-failure path.
                accessToken=AccessToken.getCurrentAccessToken();
                Log.e("Access Token Login",accessToken.toString());
                ProgressUtils progressUtils = new ProgressUtils(getActivity());
                progressUtils.showIndeterminate("Authenticating...");
                // An expired token skips the Graph request, so no REST login follows.
                if (!accessToken.isExpired()) {

                    request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.e("Facebook Response", response.toString());
                            try {
                                Log.e("Facebook Response", response.toString());
                                // The raw response text is parsed again rather than using object.
                                // optString gives an empty string for a missing key, so a profile
                                // without an email still reaches the REST call, with email empty.
                                JSONObject jsonObject = new JSONObject(response.getRawResponse());
                                Log.e("facebook", jsonObject.toString());

                                String userName = jsonObject.optString("name");
                                String userId = jsonObject.optString("id");
                                String email = jsonObject.optString("email");
                                // The Facebook user id is what gets sent in the picture URL slot.
                                String profilePicURL = userId;
                                restApis.fb(userId, userName, email, profilePicURL, customLoginListener);
                            } catch (Exception e) {

                                // A parse failure ends the HUD and goes to onLoginFailed.
                                e.printStackTrace();
                                progressUtils.stopIndeterminate();
                                customLoginListener.onLoginFailed(String.valueOf(e.getMessage()));
                            }


                        }

                    });
                    Bundle bundle = new Bundle();
                    // Names the profile fields the Graph request returns; email can only come back
                    // if the email permission requested above was granted.
                    bundle.putString("fields", "id,name,email,link");
                    request.setParameters(bundle);
                    request.executeAsync();
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        return root;
    }





    @Override
    public void onLoginSuccess(String message) {

        Log.e("Succes status", message);
        // The User is built before the enums call and read after it; getEnums failures are only
        // printed, so they never block navigation.
        User user =new User(getActivity());

        try {
            restApis.getEnums();
        }catch (Exception ex){ex.printStackTrace();}
       // Admins go to AdminActivity and everyone else goes to IntroActivity; finishing the host
       // activity keeps the back button from returning to login.
       if(user.isAdmin()){
           Intent intent = new Intent(getActivity(),AdminActivity.class);
           getActivity().startActivity(intent);
           getActivity().finish();

       }
       else {
           Intent intent =new Intent(getActivity(), IntroActivity.class);
           getActivity().startActivity(intent);
           getActivity().finish();
       }



    }

    @Override
    public void onLoginFailed(String message) {
        // A failed login is only logged; nothing is shown to the user.
        Log.e("Fail status", message);
    }

    private CallbackManager callbackManager;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook callback registered in onCreateView never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onValidationSucceeded() {
        // The username is trimmed before sending, but the password is sent exactly as typed.
        restApis.login(username.getText().toString().trim(),password.getText().toString(),customLoginListener);

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // getCollatedErrorMessage joins every failed rule for a view into one message, which is
        // then set as that field's error.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof TextInputEditText) {
                ((TextInputEditText) view).setError(message);
            }
        }

    }
}
