/* Stand-in for the Facebook SDK's LoginButton (the Facebook service can't be reached here): a click asks for
   the identity (name and e-mail) in a small dialog; OK signs in with an access token for that identity
   (the user id is a stable number derived from the e-mail) and calls the callback's onSuccess.
   The dialog's fields are android.R.id.text1 (name) and android.R.id.text2 (e-mail). */
package com.facebook.login.widget;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Asks for a name and e-mail in a dialog and signs in locally in this stub, whereas the SDK's
 * button runs the Facebook login flow through another activity or the Facebook app.
 */
public class LoginButton extends Button {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private Fragment fragment;
    private List<String> permissions = new ArrayList<>(Arrays.asList("public_profile"));
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askIdentity();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        if (!this.permissions.contains("public_profile")) {
            this.permissions.add("public_profile");
        }
    }

    /**
     * The callbackManager argument is ignored here, since the dialog calls the callback directly,
     * whereas the SDK registers the callback with it and delivers the result through
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void askIdentity() {
        Context context = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : getContext();
        final EditText name = new EditText(context);
        name.setId(android.R.id.text1);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        final EditText email = new EditText(context);
        email.setId(android.R.id.text2);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad / 2, pad, 0);
        form.addView(name);
        form.addView(email);
        new AlertDialog.Builder(context)
                .setTitle("Log in with Facebook")
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logIn(name.getText().toString().trim(), email.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }

    private void logIn(String name, String email) {
        if (callback == null) {
            return;
        }
        if (name.isEmpty() || email.isEmpty()) {
            callback.onError(new FacebookException("A name and an e-mail are needed to log in."));
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId(email), name, email, permissions,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    private static String userId(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, Arrays.copyOf(digest, 7)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
