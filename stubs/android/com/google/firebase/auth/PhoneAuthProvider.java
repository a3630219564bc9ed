/* Stand-in for Firebase Auth's PhoneAuthProvider (the sign-in service can't be reached here): makes a random
   6-digit code, delivers it as a device notification (the "SMS"), and reports onCodeSent. */
package com.google.firebase.auth;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final String CHANNEL_ID = "sms";
    // verification id -> {phone number, code}
    private static final Map<String, String[]> SESSIONS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The timeout and unit are ignored and onVerificationCompleted is never called. Unlike
     * Firebase Auth, there is no automatic code retrieval and no timeout callback, so the user
     * must always type the code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        final String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()-]", "");
        if (!number.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect: " + number));
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (SESSIONS) {
            SESSIONS.put(verificationId, new String[]{number, code});
        }
        sendSms(activity.getApplicationContext(), verificationId.hashCode(), code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /**
     * Sessions are never removed. A code stays valid for any number of sign-ins and any number of
     * wrong tries, unlike Firebase Auth, where codes expire.
     */
    static String verifiedNumber(PhoneAuthCredential credential) {
        String[] session;
        synchronized (SESSIONS) {
            session = SESSIONS.get(credential.verificationId);
        }
        return session != null && session[1].equals(credential.smsCode) ? session[0] : null;
    }

    private static void sendSms(Context context, int id, String code) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SMS", NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Verification code")
                .setContentText("Your verification code is " + code)
                .setAutoCancel(true)
                .build());
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
