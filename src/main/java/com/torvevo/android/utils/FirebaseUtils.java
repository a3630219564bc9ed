/*
 * Completes Firebase phone-number sign-in from a verification id and a typed code, then acts on
 * the result. verifyPhoneNumberWithCode builds the credential and hands it to
 * signInWithPhoneAuthCredential. That method's completion listener splits on success and on the
 * signup flag. During sign-up it records an analytics event, saves the verified number on the
 * server, and then opens IntroActivity and fetches enums. Otherwise it notifies EventBus
 * subscribers. On failure, only invalid-code errors reach the user.
 */
package com.torvevo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.constants.Constants;
import com.torvevo.android.events.MobileRecieved;
import com.torvevo.android.interfaces.LoginInterface;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;

import org.greenrobot.eventbus.EventBus;

public class FirebaseUtils {

    String TAG = this.getClass().getCanonicalName();

    /**
     * context must be an Activity. It is cast both for the completion listener, which Firebase
     * ties to that activity's lifecycle, and for the Intent built below.
     */
    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential, FirebaseAuth mAuth, final Context context, final boolean signup) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            Log.e(TAG, "signInWithCredential:success");

                            FirebaseUser user = task.getResult().getUser();
                            Log.e(TAG, user.getPhoneNumber());

                            // Sign-up path: the verification is recorded first, then the phone
                            // number and verification flag are saved on the server before the
                            // screen changes.
                            if (signup) {
                                // The analytics event sits in its own try, so any exception while
                                // building or sending it only logs a stack trace and does not stop
                                // the server update below.
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("PhoneVerified")
                                            .putCustomAttribute("AppVersion", "2.77")
                                            .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                            .putCustomAttribute("env", new Constants().getApiUrl())
                                            .putCustomAttribute("phoneNumber", user.getPhoneNumber())
                                            .putCustomAttribute("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final RESTApis restApis = new RESTApis(context);
                                // smsVerification is sent as the string "true", produced by
                                // String.valueOf.
                                restApis.updateUser("mobile", user.getPhoneNumber(), "smsVerification", String.valueOf(true), new LoginInterface.CustomLoginListener() {
                                    @Override
                                    public void onLoginSuccess(String message) {
                                        Log.e("User phone", message);

                                        // Starts IntroActivity in a new task and clears the
                                        // existing one, so no earlier screen stays on the back
                                        // stack. Enums are requested only after that, and a
                                        // failure there is only logged.
                                        Intent intent = new Intent((Activity) context, IntroActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                        try {
                                            restApis.getEnums();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoginFailed(String message) {
                                        Log.e("phone", message);
                                    }
                                });
                            } else {
                                // Non-sign-up path: EventBus subscribers receive a MobileRecieved
                                // built by mobileFailed with the text "Success".
                                EventBus.getDefault().post(new MobileRecieved().mobileFailed("Success"));
                            }
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Only invalid-credential failures, such as a wrong code, are shown as
                            // a toast and reported; other failures are only logged.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Log.e(TAG, "Invalid Code");
                                new ToastUtils(context).showToast("Invalid Code");
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("PhoneCodeInvalid")
                                            .putCustomAttribute("AppVersion", "2.77")
                                            .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                            .putCustomAttribute("env", new Constants().getApiUrl())
                                            .putCustomAttribute("message", task.getException().getLocalizedMessage()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds the credential from the id issued when the code was sent and from the code the user
     * typed, then signs in on the default FirebaseAuth instance.
     */
    public void verifyPhoneNumberWithCode(String verificationId, String code, Context context, boolean signup) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        signInWithPhoneAuthCredential(credential, mAuth, context, signup);
    }

}
