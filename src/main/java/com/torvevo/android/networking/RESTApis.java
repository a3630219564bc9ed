/*
 * Wraps the app's backend calls in one class. Each public method builds an AndroidNetworking
 * request against the base URL from Constants and sends it asynchronously; every route under /api
 * carries the stored token as the Authorization header, and the other routes carry none. Results
 * come back in three ways: a listener interface passed by the caller, an EventBus event, or state
 * written through helpers such as User, Profile and EnumsUtils. ProgressUtils and ToastUtils give
 * on-screen feedback, and Answers records analytics events. Phone sign-up spans several calls:
 * checkMobile falls through to smsVerification on a 404, onCodeSent stores mVerificationId, and
 * only then can codeVerification(code, verifyOnly) hand that id to FirebaseUtils.
 */
package com.torvevo.android.networking;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.torvevo.android.constants.Constants;
import com.torvevo.android.data.Filters;
import com.torvevo.android.events.AccountDeleted;
import com.torvevo.android.events.AdminReportsReceived;
import com.torvevo.android.events.AllChatsReceived;
import com.torvevo.android.events.AllChatsReceivedInEvent;
import com.torvevo.android.events.BoostResponse;
import com.torvevo.android.events.CardsReceived;
import com.torvevo.android.events.ChatCreated;
import com.torvevo.android.events.ChatCreatedFromSalam;
import com.torvevo.android.events.CheckString;
import com.torvevo.android.events.CloseActivity;
import com.torvevo.android.events.CodeVerififcation;
import com.torvevo.android.events.FinalStepComplete;
import com.torvevo.android.events.GotEnums;
import com.torvevo.android.events.MobileRecieved;
import com.torvevo.android.events.OtherProfileRecieved;
import com.torvevo.android.events.PackagePurchased;
import com.torvevo.android.events.PasswordUpdated;
import com.torvevo.android.events.ProfilePictureUpdated;
import com.torvevo.android.events.ProfileStatus;
import com.torvevo.android.events.ProfileUpdated;
import com.torvevo.android.events.ReactionResponse;
import com.torvevo.android.events.ReportAdded;
import com.torvevo.android.events.ReportedFromHome;
import com.torvevo.android.events.SendImageToChat;
import com.torvevo.android.events.StoreItemPurchased;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.events.UserBlocked;
import com.torvevo.android.interfaces.ChatInterface;
import com.torvevo.android.interfaces.LoginInterface;
import com.torvevo.android.interfaces.ProfileValidation;
import com.torvevo.android.interfaces.SignUpInterface;
import com.torvevo.android.interfaces.StepOneInterface;
import com.torvevo.android.interfaces.UploadInterface;
import com.torvevo.android.models.FeatureSet;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.StoreItem;
import com.torvevo.android.models.User;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.FirebaseUtils;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ProgressUtils;
import com.torvevo.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTApis {
    /**
     * Used to build helpers such as PrefsUtils, User and Profile. In smsVerification it is also
     * cast to Activity, so any instance used for phone verification must be created with an
     * Activity.
     */
    Context context;
    /**
     * Supplies the base URL through getApiUrl(); each method appends its endpoint path to it.
     */
    Constants constants;
    /**
     * Shows and hides the indeterminate spinner and the error dialogs. It stays null if its
     * constructor throws in RESTApis(Context).
     */
    ProgressUtils progressUtils;
    /**
     * Written by onCodeSent inside smsVerification and read by codeVerification(String, boolean).
     * It is null until a code has been sent on this instance, so both calls must go through the
     * same RESTApis object.
     */
    String mVerificationId;
    /**
     * Log tag set to this class's canonical name, used by the phone verification callbacks.
     */
    String TAG = this.getClass().getCanonicalName();
    /**
     * Shows short toasts; stays null if its constructor throws in RESTApis(Context).
     */
    ToastUtils toastUtils;


    /**
     * Each helper is created in its own try, so one failing does not stop the other. A failed
     * helper leaves its field null, and any later call through that field throws a
     * NullPointerException inside the method that makes it.
     */
    public RESTApis(Context context) {
        this.context = context;
        constants = new Constants();
        try {
            progressUtils = new ProgressUtils(context);
        } catch (Exception e) {

        }

        try {
            toastUtils = new ToastUtils(context);
        } catch (Exception e) {

        }

    }

    /**
     * Posts email and password to /authenticate while the spinner is up. On success a User is
     * built from the reply and the listener hears onLoginSuccess. On failure the listener is not
     * called; the server's "message", or "Login Failed", goes to the error dialog instead.
     */
    public void login(String email, String password, final LoginInterface.CustomLoginListener customLoginListener) {
        try {
            progressUtils.showIndeterminate("Authenticating...");
            Log.e("loginUrl", constants.getApiUrl() + "/authenticate");

            // setTag("test") is shared by every request built here except searchFilter's, so
            // cancelling by that tag would cancel all of them together.
            AndroidNetworking.post(constants.getApiUrl() + "/authenticate")
                    .addBodyParameter("email", email)
                    .addBodyParameter("password", password)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.e("Response", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                // The User is built from the reply before the listener is called,
                                // so a JSONException here skips onLoginSuccess and only prints the
                                // stack trace.
                                User user = new User(response, context, "login");
                                if (customLoginListener != null) {
                                    customLoginListener.onLoginSuccess("Login Succes");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Analytics run in a separate try after the listener call, so any
                            // failure here, including reading "email" from the stored user, only
                            // prints a trace. The user attribute comes from the stored User, not
                            // from the email argument.
                            try {
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Email")
                                        .putSuccess(true)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onError(ANError error) {
                            progressUtils.stopIndeterminate();
                            Log.e("Error", error.getErrorDetail());
                            Log.e("Error", String.valueOf(error.getErrorBody()));

                            try {
                                // The error body is parsed as JSON. A body that does not parse
                                // throws here, and the catch below then skips both the error
                                // dialog and the failure event.
                                JSONObject obj = new JSONObject(error.getErrorBody());
                                progressUtils.showWithError(obj.optString("message", "Login Failed"));

                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Email")
                                        .putSuccess(false)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl())
                                        .putCustomAttribute("message", obj.optString("message", "Login Failed")));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Posts the sign-up form to /register with smsVerification fixed to "true". Success works as
     * in login: a User is built from the reply with the tag "signup", then onSignupSucces is
     * called. On failure the listener is never called; it only decides whether the error dialog
     * appears.
     */
    public void register(final String name, final String email, final String password, final String mobile, final SignUpInterface.CustomSignupListener customSignupListener) {
        try {
            Log.e("Url ", constants.getApiUrl());
            progressUtils.showIndeterminate("Registering! Please wait...");
            AndroidNetworking.post(constants.getApiUrl() + "/register")
                    .addBodyParameter("name", name)
                    .addBodyParameter("email", email)
                    .addBodyParameter("password", password)
                    .addBodyParameter("mobile", mobile)
                    .addBodyParameter("smsVerification", String.valueOf(true))
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.e("Response", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                User user = new User(response, context, "signup");
                                if (customSignupListener != null) {
                                    customSignupListener.onSignupSucces("Signup Succes");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putMethod("Email")
                                        .putSuccess(true)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            JSONObject obj = new JSONObject();
                            progressUtils.stopIndeterminate();

                            // A body that is not JSON, such as none without a connection, shows
                            // the default message.
                            try {
                                obj = new JSONObject(error.getErrorBody());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The error dialog is shown only when a listener was passed; with a
                            // null listener the spinner just closes. The dialog reads the "error"
                            // key, not the "message" key that login reads.
                            if (customSignupListener != null) {
                                progressUtils.showWithError(obj.optString("error", "SignUp Failed"));
                            }

                            try {
                                // Unlike the success path, the failure event records the email
                                // argument rather than the stored user. It also carries the HTTP
                                // error code as "status" and the same text the dialog shows.
                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putMethod("Email")
                                        .putSuccess(false)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", email)
                                        .putCustomAttribute("status", error.getErrorCode())
                                        .putCustomAttribute("message", obj.optString("error", "SignUp Failed"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Starts Firebase phone verification for phoneNumber with a 30-second timeout bound to the
     * Activity in context. The callbacks run later: onCodeSent stores the id that
     * codeVerification(String, boolean) needs, onVerificationFailed shows Firebase's message, and
     * onVerificationCompleted only closes the spinner. If context is not an Activity, the cast in
     * the verifyPhoneNumber call throws and the outer catch ends the call before any verification
     * starts.
     */
    public void smsVerification(final String phoneNumber) {

        try {
            progressUtils.showIndeterminate("");
            Log.e("SMS Sent On:", phoneNumber);
            FirebaseAuth.getInstance();
            PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    Log.d(TAG, "onVerificationCompleted:" + credential);
                    progressUtils.stopIndeterminate();


                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    Log.w(TAG, "onVerificationFailed", e);
                    progressUtils.stopIndeterminate();
                    progressUtils.showWithError(e.getLocalizedMessage());

                    try {
                        // Failure analytics add the SIM country from TelephonyManager and the
                        // number that was tried. Any exception while gathering these values is
                        // printed and ignored.
                        Answers.getInstance().logCustom(new CustomEvent("PhoneErr")
                                .putCustomAttribute("AppVersion", "2.77")
                                .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                .putCustomAttribute("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso())
                                .putCustomAttribute("env", new Constants().getApiUrl())
                                .putCustomAttribute("phoneNumber", phoneNumber)
                                .putCustomAttribute("message", e.getLocalizedMessage())
                        );

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    super.onCodeSent(verificationId, token);
                    Log.d(TAG, "onCodeSent:" + verificationId);
                    // Posted as soon as the code has gone out. checkMobile posts the same event
                    // type, but with the server's message instead.
                    EventBus.getDefault().post(new CheckString("notmatched"));


                    // Kept for the later code check in codeVerification(String, boolean)
                    mVerificationId = verificationId;

                    toastUtils.showToast("Code has been sent.");

                    progressUtils.stopIndeterminate();

                    try {
                        Answers.getInstance().logCustom(new CustomEvent("PhoneSuccess")
                                .putCustomAttribute("AppVersion", "2.77")
                                .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                .putCustomAttribute("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso())
                                .putCustomAttribute("env", new Constants().getApiUrl())
                                .putCustomAttribute("phoneNumber", phoneNumber)
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            };
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    30,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    (Activity) context,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks
        } catch (Exception e) {

        }

    }

    /**
     * Tells the server, with the stored token, that the profile is complete. Success is only
     * logged. Failure closes the spinner, although this method does not open one, and shows the
     * body's "message".
     */
    public void notifyProfileCompletion() {
        try {
            AndroidNetworking.post(constants.getApiUrl() + "/api/notifyProfileCompletion")
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .addHeaders("Authorization", new PrefsUtils(context).getFromPrefs("token").toString())
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.e("Res notifyProfileCompl", response.toString());

                        }

                        @Override
                        public void onError(ANError error) {
                            progressUtils.stopIndeterminate();
                            Log.e("Err notifyProfileCompl", error.getErrorDetail());
                            Log.e("Er notifyProfileCompl", String.valueOf(error.getErrorBody()));

                            try {
                                // getString throws when "message" is missing, so an error body
                                // without it shows no dialog.
                                JSONObject obj = new JSONObject(error.getErrorBody());
                                progressUtils.showWithError(obj.getString("message"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {

        }


    }

    /**
     * Checks an emailed code against /confirmVerification on the backend; the (String, boolean)
     * overload checks an SMS code through Firebase instead. Success posts CodeVerififcation(true).
     * Failure posts no event and only shows the body's "message", so subscribers hear about the
     * positive outcome only.
     */
    public void codeVerification(final String email, final String code) {
        try {
            progressUtils.showIndeterminate("Verifying code...");
            AndroidNetworking.post(constants.getApiUrl() + "/confirmVerification")
                    .addBodyParameter("email", email)
                    .addBodyParameter("code", code)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.e("Res codeVerification", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new CodeVerififcation(true));

                        }

                        @Override
                        public void onError(ANError error) {
                            progressUtils.stopIndeterminate();
                            Log.e("Err codeVerification", error.getErrorDetail());
                            Log.e("Er codeVerification", String.valueOf(error.getErrorBody()));

                            try {
                                JSONObject obj = new JSONObject(error.getErrorBody());
                                progressUtils.showWithError(obj.getString("message"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Hands the SMS code and the id saved by onCodeSent to FirebaseUtils, passing verifyOnly
     * through unchanged. Called before any code was sent on this instance, it passes a null
     * mVerificationId. Any exception is dropped by the empty catch.
     */
    public void codeVerification(final String code, final boolean verifyOnly) {
        try {
            new FirebaseUtils().verifyPhoneNumberWithCode(mVerificationId, code, context, verifyOnly);
        } catch (Exception e) {

        }


    }

    /**
     * Sends the profileType, gender, onbehalf, profileID, dob and religion fields to /api/stepone.
     * The reply is stored as the profile before the listener is told. The save has its own try
     * that catches Throwable, so even a failed save still reaches onStepOneSuccess. On failure the
     * listener and the dialog both get the same fixed text.
     */
    public void stepOne(String profileType, String gender, String onBehalf, String profileID, String dob, String religion, final StepOneInterface.StepOneListener stepOneListener) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);
            progressUtils.showIndeterminate("");
            Log.e("URl ", constants.getApiUrl() + "/api/stepone");
            AndroidNetworking.post(constants.getApiUrl() + "/api/stepone")
                    .addBodyParameter("profileType", profileType)
                    .addBodyParameter("gender", gender)
                    .addBodyParameter("onbehalf", onBehalf)
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("dob", dob)
                    .addBodyParameter("religion", religion)
                    .setTag("test")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response stepOne", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                new User(context).saveProfile(response);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            if (stepOneListener != null) {
                                stepOneListener.onStepOneSuccess("Signup Succes");

                            }

                            try {
                                Answers.getInstance().logCustom(new CustomEvent("Step1Success")
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error stepOne", error.getErrorDetail());
                            progressUtils.stopIndeterminate();
                            if (stepOneListener != null) {
                                stepOneListener.onStepOneFailed("An error occurred.");
                            }
                            progressUtils.showWithError("An error occurred.");
                            try {
                                Answers.getInstance().logCustom(new CustomEvent("Step1Fail")
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl())
                                        .putCustomAttribute("status", error.getErrorCode())
                                        .putCustomAttribute("message", "An error occurred."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Uploads userFile as multipart data together with the selfie flag and the profile id. On
     * success the code runs in order: a selfie upload marks the stored user as selfie-verified,
     * the reply's "profile" object is stored, and the listener is told. A failure shows "Network
     * Error" and calls onUploadFailed. Analytics are recorded only for selfie uploads.
     */
    public void uploadPicture(final boolean selfie, String profileID, File userFile, final UploadInterface.CustomUploadListener customUploadListener) {

        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);
            progressUtils.showIndeterminate("Uploading Photo...");
            AndroidNetworking.upload(constants.getApiUrl() + "/api/uploadImage")
                    .addMultipartFile("userFile", userFile)
                    .addMultipartParameter("selfie", String.valueOf(selfie))
                    .addMultipartParameter("profileID", profileID)
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response", response.toString());
                            progressUtils.stopIndeterminate();
                            // Only selfie uploads set the local flag. It is set before the reply's
                            // profile is parsed, so it holds even if that parse fails.
                            if (selfie)
                                new User(context).setSelfieVerification(true);
                            try {
                                new Profile(response.getJSONObject("profile"), context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (customUploadListener != null) {
                                customUploadListener.onUploadSuccess("Login Succes");
                            }
                            // This if governs the whole try block that follows, so ordinary photo
                            // uploads skip analytics entirely.
                            if (selfie)
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("SelfieSuccess")
                                            .putCustomAttribute("AppVersion", "2.77")
                                            .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                            .putCustomAttribute("env", constants.getApiUrl()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("Error", anError.getErrorDetail() + " " + anError.getErrorCode());
                            progressUtils.stopIndeterminate();
                            progressUtils.showWithError("Network Error");
                            if (customUploadListener != null) {
                                customUploadListener.onUploadFailed("Login Failed");
                            }
                            if (selfie)
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("SelfieFail")
                                            .putCustomAttribute("AppVersion", "2.77")
                                            .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                            .putCustomAttribute("env", constants.getApiUrl())
                                            .putCustomAttribute("status", anError.getErrorCode())
                                            .putCustomAttribute("message", "Network Error"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                        }
                    });

        } catch (Exception e) {

        }


    }

    /**
     * PUTs two fields chosen by the caller, plus completed=true, to /api/user/update. Field names
     * are used exactly as given, so updateUser("a", "1", "b", "2", l) sends a=1, b=2 and
     * completed=true. On success the stored user is marked SMS-verified whichever fields were
     * sent, and then the listener hears onLoginSuccess.
     */
    public void updateUser(String field1, String value1, String field2, String value2, final LoginInterface.CustomLoginListener customLoginListener) {

        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            // Showing the spinner has its own try, so a null or failing ProgressUtils does not
            // stop the request from being sent.
            try {
                progressUtils.showIndeterminate("");
            } catch (Exception e) {
            }

            AndroidNetworking.put(constants.getApiUrl() + "/api/user/update")
                    .addBodyParameter(field1, value1)
                    .addBodyParameter(field2, value2)
                    .addBodyParameter("completed", String.valueOf(true))
                    .setTag("test")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response", response.toString());
                            try {
                                progressUtils.stopIndeterminate();

                            } catch (Exception e) {

                            }

                            new User(context).setSmsVerification(true);
                            if (customLoginListener != null) {
                                customLoginListener.onLoginSuccess("Login Succes");
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            progressUtils.stopIndeterminate();

                            if (customLoginListener != null) {
                                customLoginListener.onLoginFailed("Login Failed");
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * PUTs two fields chosen by the caller to /api/profile/update, with no spinner. On success the
     * listener gets the whole reply as a string; on failure it gets the error's localized message.
     * Unlike updateUser, nothing is stored locally. adminProfileUpdate uses the same route.
     */
    public void updateProfile(String field1, String value1, String field2, String value2, final LoginInterface.CustomLoginListener customLoginListener) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.put(constants.getApiUrl() + "/api/profile/update")
                    .addBodyParameter(field1, value1)
                    .addBodyParameter(field2, value2)
                    .setTag("test")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("update profile", response.toString());
                            if (customLoginListener != null) {
                                customLoginListener.onLoginSuccess(response.toString());
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            if (customLoginListener != null) {
                                customLoginListener.onLoginFailed(error.getLocalizedMessage());
                            }
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Sends the stored location to /api/checkprofile. On success it refreshes local state in
     * order: user, profile, enums, then packages, feature set and store items when present. Only
     * after all that does it call onProfileValidated, so any exception along the way skips the
     * listener. On failure the listener gets the HTTP code as text, for example "401", and any
     * enums in the error body are still stored. The listener is called without a null check.
     */
    public void checkProfile(final ProfileValidation.CustomProfileValidationListener customProfileValidationListener, String source) {
        Log.e("checksource", source);
        // Empty strings are sent when there is no usable location.
        String lat = "", lng = "";

        try {

            LatLng locLoc = new Profile(context).getLocLoc();
            lat = String.valueOf(locLoc.latitude);
            lng = String.valueOf(locLoc.longitude);

            // A zero coordinate counts as unset, and each one is cleared on its own: a stored
            // location of (0.0, 51.5) sends lat "" and lng "51.5".
            if (locLoc.latitude == 0.0)
                lat = "";
            if (locLoc.longitude == 0.0)
                lng = "";
        } catch (Exception e) {

            // Any failure while reading the location sends both values as empty strings. If
            // logging or the reset itself throws, the method returns without sending the request.
            try {
                Log.e("Loc err", e.getLocalizedMessage());
                lat = "";
                lng = "";
            } catch (Exception e1) {
                return;
            }

        }


        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);
            Log.e("C P Loc", "lat: " + lat + "   lng:" + lng);
            AndroidNetworking.post(constants.getApiUrl() + "/api/checkprofile")
                    .addBodyParameter("lat", lat)
                    .addBodyParameter("lng", lng)
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.e("chk res", response.toString());

                            try {
                                // The User is built with the tag "checkprofile", and saveProfile
                                // then stores the same reply as the profile.
                                User user = new User(response, context, "checkprofile");
                                user.saveProfile(response);
                                new EnumsUtils(response.getJSONObject("enums"), context, "checkprofiles");
                                // Packages, feature set and store items are optional in the reply
                                // and are stored only when present. "enums" is read with
                                // getJSONObject just above, so a reply without it throws before
                                // the listener is reached.
                                if (response.has("profileType")) {
                                    new Packages(context, response.getJSONArray("profileType"));
                                }
                                if (response.has("featureSet")) {
                                    Log.e("featureSet", String.valueOf(response.getJSONArray("featureSet")));

                                    new FeatureSet(context, response.getJSONArray("featureSet"));
                                }
                                if (response.has("storeItem")) {
                                    Log.e("storeItem", String.valueOf(response.getJSONArray("storeItem")));
                                    new StoreItem(response.getJSONArray("storeItem"), context);
                                }

                                customProfileValidationListener.onProfileValidated("Success");

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            customProfileValidationListener.onProfileValidationFailed(String.valueOf(error.getErrorCode()));

                            try {
                                Log.e("full", String.valueOf(error.getErrorBody()));
                                // Even a failed check may carry "enums"; they are stored with the
                                // source tag "checkprofilee". A body that does not parse, or that
                                // has no "enums", throws a JSONException, which is printed.
                                JSONObject jsonObject = new JSONObject(error.getErrorBody());
                                new EnumsUtils(jsonObject.getJSONObject("enums"), context, "checkprofilee");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {

        }
    }

    /**
     * Posts the full profile form to /api/finalStep. Unlike most methods here it has no outer try,
     * so an exception while building the request reaches the caller. On success the reply is saved
     * as the profile, and then FinalStepComplete and ProfileUpdated are posted even if the save
     * failed. On failure only the dialog appears and no event is posted.
     */
    public void finalstep(String profileID, String name, String maritalStatus, String aboutMe, String hasChildren, String religion, String smokes, String drinks, String foods, String prays, String converToIslam, String marriagePlan, String religiosity, String hijab, String height
            , String weight, String complexion, String ethnicity, String bodyType, String dob, String company, String profession, String education, String job) {
        PrefsUtils prefsUtils = new PrefsUtils(context);

        // Has its own try for the same reason as in updateUser: a spinner failure must not stop
        // the request.
        try {
            progressUtils.showIndeterminate("Updating...");
        } catch (Exception e) {
        }

        AndroidNetworking.post(constants.getApiUrl() + "/api/finalStep")
                .addBodyParameter("profileID", profileID)
                .addBodyParameter("maritalStatus", maritalStatus)
                .addBodyParameter("aboutMe", aboutMe)
                .addBodyParameter("name", name)
                .addBodyParameter("hasChildren", hasChildren)
                .addBodyParameter("religion", religion)
                .addBodyParameter("smokes", smokes)
                .addBodyParameter("drinks", drinks)
                .addBodyParameter("foods", foods)
                .addBodyParameter("prays", prays)
                .addBodyParameter("converToIslam", converToIslam)
                .addBodyParameter("marriagePlan", marriagePlan)
                .addBodyParameter("hijab", hijab)
                .addBodyParameter("religiosity", religiosity)
                .addBodyParameter("height", height)
                .addBodyParameter("weight", weight)
                .addBodyParameter("complexion", complexion)
                .addBodyParameter("ethnicity", ethnicity)
                .addBodyParameter("bodyType", bodyType)
                .addBodyParameter("dob", dob)
                .addBodyParameter("company", company)
                .addBodyParameter("profession", profession)
                .addBodyParameter("education", education)
                .addBodyParameter("job", job)
                .setTag("test")
                .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressUtils.stopIndeterminate();

                        } catch (Exception e) {

                        }
                        Log.e("Final step", response.toString());
                        try {
                            new User(context).saveProfile(response);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        EventBus.getDefault().post(new FinalStepComplete(true));
                        EventBus.getDefault().post(new ProfileUpdated("Success"));
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            progressUtils.stopIndeterminate();
                            progressUtils.showWithError("Updating failed. Please try again.");
                        } catch (Exception e) {
                        }
                        Log.e("Final Error", error.getErrorDetail());
                    }
                });


    }

    /**
     * Builds the card search from the stored Filters. The id, distance, weight, height and age
     * ranges go into every request this method sends. The detailed filters are added only when the
     * profile's type matches a package whose fullFilter is true. Progress is shown through
     * TopProgressBarShowHide events tagged "searchfilter", not through the spinner. Results arrive
     * as CardsReceived with the "result" array, or as a failed CardsReceived on error.
     */
    public void searchFilter(String profileId) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);
            Filters filters = new Filters(context);
            Profile profile = new Profile(context);
            try {
                EventBus.getDefault().post(new TopProgressBarShowHide(true, "searchfilter"));
            } catch (Exception e) {

                e.printStackTrace();

            }
            Log.e("ProfileId", profileId);
            Log.e("AgeStrat", String.valueOf(filters.getMinAge()));
            Log.e("AgeEnd", String.valueOf(filters.getMaxAge()));
            Log.e("Distance", String.valueOf(filters.getDistance()));
            ANRequest.PostRequestBuilder build = AndroidNetworking.post(constants.getApiUrl() + "/api/searchFilter");
            build.addBodyParameter("profileId", profileId);
            build.addBodyParameter("distance", String.valueOf(filters.getDistance()));
            build.addBodyParameter("weightStart", String.valueOf(filters.getWeightStart()));
            build.addBodyParameter("weightEnd", String.valueOf(filters.getWeightEnd()));
            build.addBodyParameter("heightStart", String.valueOf(filters.getHeightStart()));
            build.addBodyParameter("heightEnd", String.valueOf(filters.getHeightEnd()));
            build.addBodyParameter("ageStart", String.valueOf(filters.getMinAge()));
            build.addBodyParameter("ageEnd", String.valueOf(filters.getMaxAge()));
            build.addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString());
            build.setPriority(Priority.HIGH);

            // Packages not matching the profile type leave the flag unchanged
            boolean fullFilter = false;
            // Packages are checked in order, and a later match overrides an earlier one. An
            // exception on any package resets the flag to false, even after an earlier match:
            // packages [a match with fullFilter true, an entry without "_id"] end with false.
            try {
                ArrayList<JSONObject> packages = new Packages(context).getPackages();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        // The profile's "type" is compared with each package's "_id".
                        if (profile.getProfile().getString("type").equals(packages.get(i).getString("_id"))) {

                            if (packages.get(i).getBoolean("fullFilter")) {
                                fullFilter = true;
                            } else {
                                fullFilter = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fullFilter = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                fullFilter = false;
            }

            if (fullFilter) {
                build.addBodyParameter("religion", AndroidUtilities.StringUtils(filters.getSect()));
                build.addBodyParameter("ethnicity", AndroidUtilities.StringUtils(filters.getEthnicity()));
                build.addBodyParameter("hasChildren", AndroidUtilities.StringUtils(filters.getChildren()));
                build.addBodyParameter("education", AndroidUtilities.StringUtils(filters.getEducation()));
                build.addBodyParameter("maritalStatus", AndroidUtilities.StringUtils(filters.getMaritalStatus()));
                // Coordinates are read as [lng, lat]: index 0 is sent as lng and index 1 as lat,
                // each in its own try. A list with one entry therefore sends lng only, and an
                // empty or missing list sends neither.
                try {
                    build.addBodyParameter("lng", filters.getCoordinates().get(0).toString());
                } catch (Exception e) {

                }
                try {
                    build.addBodyParameter("lat", filters.getCoordinates().get(1).toString());
                } catch (Exception e) {

                }

                build.addBodyParameter("prays", AndroidUtilities.StringUtils(filters.getPrayerLevel()));
                build.addBodyParameter("religiosity", AndroidUtilities.StringUtils(filters.getReligiosity()));
                build.addBodyParameter("hijab", AndroidUtilities.StringUtils(filters.getWearsHijab()));
                build.addBodyParameter("profession", AndroidUtilities.StringUtils(filters.getProfession()));
                build.addBodyParameter("profileType", AndroidUtilities.StringUtils(filters.getProfileType()));
            }


            // The result of the builder's build() is not kept; the request that is actually sent
            // is a new ANRequest made from the same builder.
            build.build();
            ANRequest request = new ANRequest(build);

            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Response", response.toString());
                    EventBus.getDefault().post(new TopProgressBarShowHide(false, "searchfilter"));
                    try {
                        // The progress bar is hidden before "result" is read, so a reply without
                        // it still clears the bar but posts no cards.
                        EventBus.getDefault().post(new CardsReceived(response.getJSONArray("result")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Log.e("card Error", anError.getErrorDetail() + " err#: " + anError.getErrorCode() + " err b: " + anError.getErrorBody());
                    // On failure a CardsReceived marked as failed is posted before the bar is
                    // hidden, the reverse of the order used on success.
                    EventBus.getDefault().post(new CardsReceived().cardsFailed("Failed"));
                    EventBus.getDefault().post(new TopProgressBarShowHide(false, "searchfilter"));


                }
            });


        } catch (Exception e) {

        }
    }

    /**
     * Maps the numeric reaction to its server name and posts it with IMMEDIATE priority, not the
     * HIGH used elsewhere. The progress bar tagged "addreaction" is hidden on both outcomes,
     * although this method does not show it. The reply is read as a string together with the
     * OkHttp response, so the status code can pick the branch taken below.
     */
    public void addReaction(String profileID, String reactedId, String filterID, int reaction) {

        try {
            // Codes not listed in the switch keep "other": reaction 1 sends "super-salam", 4 sends
            // "nope", 8 sends "salam", and 2 sends "other".
            String r = "other";

            switch (reaction) {

                case 1:
                    r = "super-salam";
                    break;
                case 4:
                    r = "nope";
                    break;

                case 8:
                    r = "salam";
                    break;
            }
            PrefsUtils prefsUtils = new PrefsUtils(context);
            Log.e("reactedId", reactedId);
            Log.e("reaction", r);
            // r is reassigned in the switch, so it is not effectively final; the anonymous
            // listener can capture only this copy.
            String finalR = r;
            AndroidNetworking.post(constants.getApiUrl() + "/api/addReaction")
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("reactedId", reactedId)
                    .addBodyParameter("filterID", filterID)
                    .addBodyParameter("reaction", r)
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, String response) {
                            Log.e("adrc wr", response.toString());
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "addreaction"));

                            Log.e("adrc r", "rcode: " + okHttpResponse.code() + "rmess: " + okHttpResponse.message());

                            // Only a 200 reply to a super-salam can open a chat, and only when its
                            // "message" contains "chat created". A 204 reply posts
                            // ReactionResponse whatever the reaction. Other statuses, including
                            // 200 for other reactions, post nothing here beyond analytics.
                            if (okHttpResponse.code() == 200 && finalR.equals("super-salam")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getString("message").contains("chat created")) {
                                        EventBus.getDefault().post(new ChatCreated(new JSONObject(response)));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else if (okHttpResponse.code() == 204) {

                                EventBus.getDefault().post(new ReactionResponse(finalR, okHttpResponse.code()));
                            }
                            try {
                                // The analytics event is named after the reaction string itself,
                                // so each reaction is counted under its own name, with the status
                                // code and the reacted id.
                                Answers.getInstance().logCustom(new CustomEvent(finalR)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl())
                                        .putCustomAttribute("statusCode", okHttpResponse.code())
                                        .putCustomAttribute("reactionId", reactedId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("adrc e", error.toString());
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "addreaction"));

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches chats for profileID, which is appended to the path. The event flag picks the result:
     * true posts AllChatsReceivedInEvent with only the "chat" array, while false posts
     * AllChatsReceived with both the "salam" and "chat" arrays. The "getallchats" bar is shown
     * here and hidden on both outcomes.
     */
    public void getAllChats(String profileID, boolean event) {
        try {
            EventBus.getDefault().post(new TopProgressBarShowHide(true, "getallchats"));
            PrefsUtils prefsUtils = new PrefsUtils(context);
            Log.e("ProfileId", profileID);
            AndroidNetworking.post(constants.getApiUrl() + "/api/getAllChats/" + profileID)
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response", response.toString());
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "getallchats"));
                            try {
                                // A reply missing an array that the chosen event needs throws here
                                // and posts nothing; the bar has already been hidden.
                                if (event)
                                    EventBus.getDefault().post(new AllChatsReceivedInEvent(response.getJSONArray("chat")));
                                else
                                    EventBus.getDefault().post(new AllChatsReceived(response.getJSONArray("salam"), response.getJSONArray("chat")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            Log.e("error", String.valueOf(error.getErrorBody()));
                            Log.e("err", String.valueOf(error.getErrorCode()));
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "getallchats"));


                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Requests messages for chatID with a skip count sent as text, and hands the "chat" array
     * straight to the listener. It hides the "getallmessages" bar on both outcomes but does not
     * show it. A failure is only logged, and the listener hears nothing.
     */
    public void getMessages(String chatID, int skip, final ChatInterface.CustomChatListener customChatListener) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);
            Log.e("ChatId", chatID);
            AndroidNetworking.post(constants.getApiUrl() + "/api/getMessages")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("chatID", chatID)
                    .addBodyParameter("skip", String.valueOf(skip))
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response", response.toString());
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "getallmessages"));

                            try {
                                customChatListener.onChatReceived(response.getJSONArray("chat"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "getallmessages"));

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Sends the same chatID and skip fields as getMessages, but to /api/sendImage, and passes the
     * reply's "chat" array to the listener. No progress bar event is posted. sendImageOnChat sends
     * a file to this same path as a multipart upload.
     */
    public void sendImage(String chatID, int skip, final ChatInterface.CustomChatListener customChatListener) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);
            Log.e("ChatId", chatID);
            AndroidNetworking.post(constants.getApiUrl() + "/api/sendImage")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("chatID", chatID)
                    .addBodyParameter("skip", String.valueOf(skip))
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response", response.toString());

                            try {

                                customChatListener.onChatReceived(response.getJSONArray("chat"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Posts filterID to /api/block behind a spinner labelled "Reporting...", and hands the whole
     * reply to subscribers as UserBlocked. A failure only closes the spinner.
     */
    public void block(String filterID) {
        try {
            progressUtils.showIndeterminate("Reporting...");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/block")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("filterID", filterID)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of unmatch", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new UserBlocked(response));
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            progressUtils.stopIndeterminate();
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Sends the social sign-in details to /fb/register. It opens no spinner but closes one when
     * the reply arrives. Status 200 and 202 are handled alike except for the tag passed to User,
     * and 202 also logs "New user"; the listener gets the code as text, "200" or "202". Any other
     * 2xx status skips both branches and calls no listener, but the success analytics below still
     * run.
     */
    public void fb(String id, String name, String email, String password, final LoginInterface.CustomLoginListener customLoginListener) {
        try {
            AndroidNetworking.post(constants.getApiUrl() + "/fb/register")
                    .addBodyParameter("email", email)
                    .addBodyParameter("name", name)
                    .addBodyParameter("id", id)
                    .addBodyParameter("password", password)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            if (okHttpResponse.isSuccessful()) {
                                if (okHttpResponse.code() == 200) {
                                    try {
                                        User user = new User(response, context, "fbreg200");
                                        try {
                                            progressUtils.stopIndeterminate();
                                        } catch (Exception e) {

                                        }
                                        if (customLoginListener != null) {
                                            customLoginListener.onLoginSuccess(String.valueOf(okHttpResponse.code()));
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                } else if (okHttpResponse.code() == 202) {
                                    try {
                                        User user = new User(response, context, "fbreg202");
                                        try {
                                            progressUtils.stopIndeterminate();
                                        } catch (Exception e) {

                                        }
                                        if (customLoginListener != null) {
                                            customLoginListener.onLoginSuccess(String.valueOf(okHttpResponse.code()));
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    Log.d("202", "New user");
                                }
                            }


                            Log.e("Response", response.toString());

                            try {
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Facebook")
                                        .putSuccess(true)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        // A failure closes the spinner and calls onLoginFailed before the
                        // analytics step, so the caller is told even when the error body is not
                        // JSON; in that case the event is silently skipped.
                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());

                            try {
                                progressUtils.stopIndeterminate();
                            } catch (Exception e) {

                            }

                            if (customLoginListener != null) {
                                customLoginListener.onLoginFailed("Login Failed");
                            }

                            try {
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Facebook")
                                        .putSuccess(false)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl())
                                        .putCustomAttribute("message", new JSONObject(error.getErrorBody()).optString("message", "Login Failed")));

                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Sends the same request as fb but reports through the sign-up listener and never touches the
     * spinner. The two success codes differ only in the User tag, "fbsignup200" or "fbsignup202",
     * and a JSONException while building User skips onSignupSucces. A failure calls onSignupFailed
     * with fixed text and records no analytics.
     */
    public void fbSignup(String id, String name, String email, String password, final SignUpInterface.CustomSignupListener customSignupListener) {
        try {
            AndroidNetworking.post(constants.getApiUrl() + "/fb/register")
                    .addBodyParameter("email", email)
                    .addBodyParameter("name", name)
                    .addBodyParameter("id", id)
                    .addBodyParameter("password", password)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {

                            if (okHttpResponse.isSuccessful()) {
                                if (okHttpResponse.code() == 200) {
                                    try {
                                        Log.e("Fb own res 200", response.toString());
                                        User user = new User(response, context, "fbsignup200");

                                        if (customSignupListener != null) {
                                            customSignupListener.onSignupSucces(String.valueOf(okHttpResponse.code()));
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                } else if (okHttpResponse.code() == 202) {
                                    try {
                                        Log.e("Fb own res 202", response.toString());

                                        User user = new User(response, context, "fbsignup202");

                                        if (customSignupListener != null) {
                                            customSignupListener.onSignupSucces(String.valueOf(okHttpResponse.code()));
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                    Log.d("202", "New user");
                                }
                            }


                            Log.e("Response", response.toString());

                            try {
                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putMethod("Facebook")
                                        .putSuccess(true)
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            if (customSignupListener != null) {
                                customSignupListener.onSignupFailed("Signup Failed");
                            }

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches admin reports with the stored token and hands the whole reply to
     * AdminReportsReceived. Its constructor can throw a JSONException, and then nothing is posted.
     * Errors are only logged.
     */
    public void adminReports() {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/adminReport")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response Admin report", response.toString());
                            try {
                                EventBus.getDefault().post(new AdminReportsReceived(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * PUTs enabled and selfieVerification, each as "true" or "false", for the given profile to the
     * same /api/profile/update route that updateProfile uses. The reply is only logged, so callers
     * get no notice of either outcome.
     */
    public void adminProfileUpdate(String profileId, boolean enabled, boolean selfieVerification) {
        try {
            Log.e("profile", profileId);
            Log.e("enabled ", String.valueOf(enabled) + " selfie " + String.valueOf(selfieVerification));

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.put(constants.getApiUrl() + "/api/profile/update")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("profileID", profileId)
                    .addBodyParameter("enabled", String.valueOf(enabled))
                    .addBodyParameter("selfieVerification", String.valueOf(selfieVerification))
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response Admin approve", response.toString());

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Tells the server that a package of typeID was bought for days on profileID. PackagePurchased
     * with productId is posted before the reply is read, so subscribers hear of the purchase even
     * when the "profile" object is missing. The toast and the spinner stop run only after that
     * profile is stored. A failure only closes the spinner and posts no event.
     */
    public void purchasePackage(String profileID, String typeID, String days, final String productId) {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/purchasePackage")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("typeID", typeID)
                    .addBodyParameter("days", days)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of SID", response.toString());
                            EventBus.getDefault().post(new PackagePurchased(true, productId));
                            try {
                                new Profile(response.getJSONObject("profile"), context);
                                toastUtils.showToast("Package Updated Successfully");
                                progressUtils.stopIndeterminate();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            progressUtils.stopIndeterminate();

                        }
                    });
        } catch (Exception e) {

        }


    }

    /**
     * Asks the server to undo for profileID and posts the reply's "result" array as CardsReceived,
     * the event that searchFilter also uses, so the same subscribers handle both. A failure shows
     * a retry message.
     */
    public void undo(String profileID) {
        try {
            progressUtils.showIndeterminate("Undo in process.");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/undo")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("profileID", profileID)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of undo", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                EventBus.getDefault().post(new CardsReceived(response.getJSONArray("result")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            Log.e("Error", String.valueOf(error.getErrorCode()));
                            progressUtils.stopIndeterminate();
                            progressUtils.showWithError("Couldn't Undo. Please try again.");

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Boosts the given id. Both outcomes post BoostResponse with parsed JSON, from the reply on
     * success and from the error body on failure, so subscribers tell them apart by content. An
     * error body that does not parse posts nothing.
     */
    public void boost(String id) {
        try {
            progressUtils.showIndeterminate("Boosting...");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/boostProfile")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("id", id)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of undo", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new BoostResponse(response));


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));

                            progressUtils.stopIndeterminate();
                            try {
                                EventBus.getDefault().post(new BoostResponse(new JSONObject(error.getErrorBody())));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Loads another profile by putting both ids in the path, profileID first and then matchID.
     * Success posts OtherProfileRecieved with the "profile" object. Both outcomes close the
     * spinner and hide the "getallmatch" bar.
     */
    public void getMatchDetails(String profileID, String matchID) {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/getMatch/" + profileID + "/" + matchID)
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of undo", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "getallmatch"));
                            try {
                                EventBus.getDefault().post(new OtherProfileRecieved(response.getJSONObject("profile")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "getallmatch"));

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Sets profilePicURL as the picture for profileID, stores the returned "profile", and posts
     * ProfilePictureUpdated(true). Storing has its own catch, so the event is posted even when
     * that step throws.
     */
    public void setProfilePicture(String profileID, String profilePicURL) {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/setProfilePicture/")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("profilePicURL", profilePicURL)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                new Profile(response.getJSONObject("profile"), context);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            EventBus.getDefault().post(new ProfilePictureUpdated(true));


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Uploads userFile as multipart data to /api/sendImage and posts the returned "image" string
     * as SendImageToChat. Both the spinner and the "sendimageonchat" bar are closed on either
     * outcome.
     */
    public void sendImageOnChat(File userFile) {
        try {
            progressUtils.showIndeterminate("Uploading Photo...");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.upload(constants.getApiUrl() + "/api/sendImage")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addMultipartFile("userFile", userFile)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "sendimageonchat"));
                            try {
                                EventBus.getDefault().post(new SendImageToChat(response.getString("image")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "sendimageonchat"));

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Posts a reaction by name for reactedId. Only a "salam" reply whose "message" contains "chat
     * created" posts ChatCreatedFromSalam, which carries the reply together with profilePicture
     * and ntitle, passed through unchanged. Every other reply only hides the "insertsalam" bar.
     */
    public void insertSalam(String profileID, String reactedId, final String reaction, final String profilePicture, final String ntitle) {

        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/insertSalam")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("reactedId", reactedId)
                    .addBodyParameter("reaction", reaction)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "insertsalam"));

                            if (response.has("message")) {
                                if (reaction.equals("salam"))
                                    try {
                                        if (response.getString("message").contains("chat created")) {
                                            EventBus.getDefault().post(new ChatCreatedFromSalam(response, profilePicture, ntitle));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            EventBus.getDefault().post(new TopProgressBarShowHide(false, "insertsalam"));

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Reports a purchase of supersalamCount to the server. A "profile" in the reply is stored when
     * present, and then StoreItemPurchased is posted with productId. A reply without "profile"
     * still posts the event, but an exception while storing the profile skips it. A failure only
     * closes the spinner.
     */
    public void purchaseSuperSalam(String profileID, final String supersalamCount, final BillingProcessor bProcessor, final String productId) {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/purchaseSupersalam")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("supersalamCount", supersalamCount)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of SID", response.toString());
                            progressUtils.stopIndeterminate();

                            try {
                                if (response.has("profile")) {

                                    new Profile(response.getJSONObject("profile"), context);
                                }
                                EventBus.getDefault().post(new StoreItemPurchased(true, productId));

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            progressUtils.stopIndeterminate();

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Follows the same flow as purchaseSuperSalam, with the boostPurchased amount and
     * /api/purchaseBoost. Around storing the profile and posting the event it catches Throwable
     * rather than Exception.
     */
    public void purchaseBoost(String profileID, String boostPurchased, final BillingProcessor bProcessor, final String productId) {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/purchaseBoost")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("boostPurchased", boostPurchased)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of SID", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                if (response.has("profile")) {

                                    new Profile(response.getJSONObject("profile"), context);
                                }
                                EventBus.getDefault().post(new StoreItemPurchased(true, productId));

                            } catch (Throwable e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());
                            progressUtils.stopIndeterminate();

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Sends walisEmails under the single "email" key, with the privacy flag as "true" or "false".
     * A returned "profile" is stored; nothing is posted, and failures are only logged.
     */
    public void addWali(String profileID, String walisEmails, boolean privacySetting) {

        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/addWali")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("email", walisEmails)
                    .addBodyParameter("privacy", String.valueOf(privacySetting))
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of SID", response.toString());
                            try {
                                if (response.has("profile")) {
                                    new Profile(response.getJSONObject("profile"), context);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", error.getErrorDetail());

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Deletes imageurl from profileID, stores the returned profile, and posts
     * ProfilePictureUpdated(true) even if storing fails. It shares that event with
     * setProfilePicture and shows no spinner.
     */
    public void removePicture(String profileID, String imageurl) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/deleteImage")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("imageurl", imageurl)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            try {
                                new Profile(response.getJSONObject("profile"), context);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new ProfilePictureUpdated(true));


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));

                        }
                    });
        } catch (Exception e) {

        }


    }

    /**
     * Files a report against otherId, with reportType sent under the "issue" key. Success posts
     * ReportAdded, CloseActivity and then ReportedFromHome carrying otherId, in that order. Unlike
     * the other methods, the outer catch prints the exception.
     */
    public void report(String otherId, String reportType, String issue) {
        try {
            progressUtils.showIndeterminate("Reporting...");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/reports/add")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addBodyParameter("reportAgainst", otherId)
                    .addBodyParameter("issue", reportType)

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of report", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new ReportAdded(true));
                            EventBus.getDefault().post(new CloseActivity(true));
                            EventBus.getDefault().post(new ReportedFromHome(true, otherId));


                        }

                        @Override
                        public void onError(ANError error) {
                            try {
                                Log.e("Error", String.valueOf(error.getErrorBody()));
                                progressUtils.stopIndeterminate();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Looks up the mobile number for an email, without a token. Success uses postSticky, so a
     * subscriber that registers after the reply still receives MobileRecieved. The failure event
     * is posted normally, so only current subscribers see it. The server's "message" is then shown
     * when the error body has one.
     */
    public void getMobile(String email) {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/getMobile")
                    .setTag("test")
                    .addBodyParameter("email", email)

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().postSticky(new MobileRecieved(response));


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new MobileRecieved().mobileFailed("Failed"));


                            try {

                                progressUtils.showWithError(new JSONObject(error.getErrorBody()).getString("message"));

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Sets a new password for email, without a token, and posts the reply as PasswordUpdated.
     * Callers must handle the declared JSONException, although the body catches every Exception
     * itself. A failure only closes the spinner.
     */
    public void changePassword(String email, String password) throws JSONException {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/changePassword")
                    .setTag("test")
                    .addBodyParameter("email", email)
                    .addBodyParameter("password", password)

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            progressUtils.stopIndeterminate();
                            EventBus.getDefault().post(new PasswordUpdated(response));


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Sends the visible flag as "true" or "false" for profileID. The reply is only logged, and no
     * event or spinner is used.
     */
    public void changeVisibility(String profileID, boolean visible) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/visible")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addBodyParameter("profileID", profileID)
                    .addBodyParameter("visible", String.valueOf(visible))
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Deletes the signed-in account. On success the analytics event is logged before
     * AccountDeleted is posted, so the stored user's email is read before subscribers act on the
     * deletion.
     */
    public void deleteAccount() {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/deleteAccount")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            progressUtils.stopIndeterminate();

                            try {
                                Answers.getInstance().logCustom(new CustomEvent("AccountDeleted")
                                        .putCustomAttribute("AppVersion", "2.77")
                                        .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                        .putCustomAttribute("env", constants.getApiUrl()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            EventBus.getDefault().post(new AccountDeleted(response));


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Sends message with the profile id read from the stored Profile, not passed in by the caller.
     * The reply is only logged.
     */
    public void contactUs(String message) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/contactUs")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .addBodyParameter("profileID", new Profile(context).getProfileId())
                    .addBodyParameter("message", message)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Reads the boolean "status" from the reply and posts it as ProfileStatus. A reply without it
     * throws and posts nothing; the spinner has already been closed.
     */
    public void profileStatus() {
        try {
            progressUtils.showIndeterminate("");

            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/profileStatus")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response of spp", response.toString());
                            progressUtils.stopIndeterminate();
                            try {
                                EventBus.getDefault().post(new ProfileStatus(response.getBoolean("status")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getErrorBody()));
                            progressUtils.stopIndeterminate();

                        }
                    });
        } catch (Exception e) {

        }


    }

    /**
     * Asks whether mobile is already registered, the first step of phone sign-up. A 2xx reply
     * shows its "message" as a toast, posts it as CheckString and records it as PhoneExists. Any
     * error other than 404 shows a generic "Error" dialog.
     */
    public void checkMobile(final String mobile) {
        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.post(constants.getApiUrl() + "/api/checkMobile")
                    .addBodyParameter("mobile", mobile)
                    .setTag("test")
                    .addHeaders("Authorization", prefsUtils.getFromPrefs("token").toString())

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            // isSuccessful covers any 2xx code. Because of the JSONException
                            // catch, a reply without "message" produces no toast and no event.
                            if (okHttpResponse.isSuccessful()) {

                                try {
                                    toastUtils.showToast(response.getString("message"));
                                    EventBus.getDefault().post(new CheckString(response.getString("message")));
                                    try {
                                        Answers.getInstance().logCustom(new CustomEvent("PhoneExists")
                                                .putCustomAttribute("AppVersion", "2.77")
                                                .putCustomAttribute("user", new User(context).getUser().getString("email"))
                                                .putCustomAttribute("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso())
                                                .putCustomAttribute("env", new Constants().getApiUrl())
                                                .putCustomAttribute("phoneNumber", mobile)
                                                .putCustomAttribute("message", response.getString("message"))
                                        );

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // 404 means the number is not registered yet, so start SMS verification
                            if (error.getErrorCode() == 404) {
                                smsVerification(mobile);
                            } else {
                                progressUtils.showWithError("Error");
                            }

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Fetches shared lookup data without a token. It stores the enums and posts GotEnums right
     * away, before packages, feature set and store items are stored. If one of those later steps
     * fails, the event has already gone out, and neither the empty catch nor onError reports
     * anything.
     */
    public void getEnums() {

        try {
            PrefsUtils prefsUtils = new PrefsUtils(context);

            AndroidNetworking.get(constants.getApiUrl() + "/getenums")
                    .setTag("test")

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.e("respons enums", response.toString());
                            try {
                                new EnumsUtils(response.getJSONObject("enums"), context, "getEnums");
                                EventBus.getDefault().post(new GotEnums(true));
                                if (response.has("profileType")) {
                                    new Packages(context, response.getJSONArray("profileType"));
                                }
                                if (response.has("featureSet")) {
                                    Log.e("featureSet", String.valueOf(response.getJSONArray("featureSet")));

                                    new FeatureSet(context, response.getJSONArray("featureSet"));
                                }
                                if (response.has("storeItem")) {
                                    Log.e("storeItem", String.valueOf(response.getJSONArray("storeItem")));
                                    new StoreItem(response.getJSONArray("storeItem"), context);

                                }
                            } catch (Exception e) {

                            }


                        }

                        @Override
                        public void onError(ANError error) {

                        }
                    });
        } catch (Exception e) {

        }
    }

}
