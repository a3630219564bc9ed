/*
 * Final step of a password change: the user types a new password twice, and if both entries match,
 * it is sent with the email passed on from ChangePassword1. Success comes back as a
 * PasswordUpdated event, which shows a toast and finishes the host activity. The event is received
 * only between onStart and onStop.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.events.PasswordUpdated;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.ProgressUtils;
import com.torvevo.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ChangePassword2 extends Fragment {

    View root;

    TextInputEditText pass, cPass;

    String email = "";

    /**
     * The framework recreates the fragment through this constructor; the email then comes from
     * the arguments.
     */
    public ChangePassword2() {
    }

    /**
     * The email comes from ChangePassword1 and names the account whose password is changed. It is
     * kept in the arguments, which outlive a recreation.
     */
    public ChangePassword2(String email) {
        Bundle arguments = new Bundle();
        arguments.putString("email", email);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_change_password2,container,false);
        // Missing "email" in the arguments yields an empty string rather than null.
        email = getArguments().getString("email", "");
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {
        }

        pass = (TextInputEditText) root.findViewById(R.id.newPassword);
        cPass = (TextInputEditText) root.findViewById(R.id.cNewPassword);
        Button submit = (Button) root.findViewById(R.id.passSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                AndroidUtilities.hideKeyboardFrom(getActivity(), view);

                // Exact string comparison with no trimming, so "abc" and "abc " count as a
                // mismatch, while two empty entries match and are sent.
                if (!pass.getText().toString().equals(cPass.getText().toString())) {
                    // On mismatch no request is made; the user corrects the fields and taps again.
                    new ProgressUtils(getActivity()).showWithError("Passwords don't match");
                } else {
                    try {
                        // The outcome arrives as a PasswordUpdated event; a JSONException is only
                        // printed, and the user sees nothing.
                        new RESTApis(getActivity()).changePassword(email, pass.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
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
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPasswordChanged(PasswordUpdated updated) {
        new ToastUtils(getActivity()).showToast("Password changed.");
        // Finishing the host activity ends the whole change-password flow in both in-app and
        // signed-out modes.
        getActivity().finish();
    }
}
