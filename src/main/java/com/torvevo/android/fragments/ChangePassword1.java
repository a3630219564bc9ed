/*
 * First step of a password change. The user supplies an email, or the signed-in user's stored
 * email is used, and the click handler asks RESTApis.getMobile to send a code to it. The server's
 * replies come back as EventBus events while the fragment is started. A MobileRecieved event
 * reveals the code entry panel and wires its button to codeVerification. A successful
 * CodeVerififcation event replaces the changePasswordFrame with ChangePassword2, which carries the
 * email.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.events.CodeVerififcation;
import com.torvevo.android.events.MobileRecieved;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.FragmentsUtils;
import com.torvevo.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class ChangePassword1 extends Fragment {

    User user;
    RESTApis restApis;
    View root;
    Button getPasscode;
    AppCompatEditText email;
    /**
     * True takes the email from the stored user profile and locks the field; false lets the user
     * type it.
     */
    boolean inApp=false;
    /**
     * Address sent to getMobile and later handed to ChangePassword2; in-app it is set once in
     * onCreateView, otherwise it is re-read on every click.
     */
    String Email = "";
    @SuppressLint("ValidFragment")
    public ChangePassword1(boolean inApp) {
        this.inApp = inApp;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_change_password1,container,false);
        try {
            // A font failure is ignored and the layout keeps its default fonts.
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        restApis = new RESTApis(getActivity());
        getPasscode = (Button) root.findViewById(R.id.getPasscode);
        email = (AppCompatEditText) root.findViewById(R.id.emailAddress);

        if(inApp){
            email.setFocusable(false);
            try {
                user = new User(getActivity());
                // If the profile read fails, Email stays empty and the field blank; only a stack
                // trace is printed.
                Email = user.getUser().getString("email");
                email.setText(Email);
            } catch (Exception e){
                e.printStackTrace();
            }
        }else{
            email.setFocusable(true);
        }

        getPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // In-app mode reads nothing here and uses the Email loaded from the profile.
                if(!inApp) {
                    try {
                        Email = email.getText().toString();
                    } catch (Exception e) {
                        new ToastUtils(getActivity()).showToast("Cannot proceed your request.");
                        return;
                    }
                }

                // The reply is not returned here; it arrives later as a MobileRecieved event
                // handled below.
                restApis.getMobile(Email);
                try {
                    AndroidUtilities.hideKeyboardFrom(getActivity(), view);
                } catch (Exception e) {
                }
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the RESTApis events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMobileRecieved(MobileRecieved recieved) {
        Log.e("mob re", recieved.toString());
        // Each MobileRecieved event shows the panel again and sets a new click listener, replacing
        // the previous one.
        LinearLayout verifyPasscode = (LinearLayout) root.findViewById(R.id.verifyPasscode);
        verifyPasscode.setVisibility(View.VISIBLE);
        final EditText editText = (EditText) root.findViewById(R.id.verifyCode);
        try {
            TextView textView = (TextView) root.findViewById(R.id.verifyText);
            textView.setText("Please check your inbox as well as junk for verification code. " + getActivity().getResources().getString(R.string.verifyString));
        } catch (Exception e){
            e.printStackTrace();
        }
        Button verifyCode = (Button) root.findViewById(R.id.loginDigitsVerify);
       verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("code", editText.getText().toString());
                try {
                    // Sends the field's current text rather than the stored Email, together with
                    // the typed code.
                    restApis.codeVerification(email.getText().toString(), editText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AndroidUtilities.hideKeyboardFrom(getActivity(), view);
                } catch (Exception e) {
                }


            }
        });
    }

    @Subscribe
    public void onMobileFailed(CodeVerififcation verififcation) {
        Log.e("mob st", verififcation + "");
        // Only a successful verification acts; a failed one is only logged, and the user stays on
        // this screen.
        if(verififcation.success) {
            FragmentsUtils fragmentsUtils = new FragmentsUtils(getActivity());
            fragmentsUtils.switchFragment(R.id.changePasswordFrame,"Change Password",new ChangePassword2(Email));
        }
    }
}
