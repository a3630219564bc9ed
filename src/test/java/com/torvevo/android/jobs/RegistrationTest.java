/*
 * Drives the registration screens end to end with Robolectric UI actions, then checks what the
 * backend Store recorded for the new user and profile. Each test builds a unique e-mail from a
 * UUID slice and a random phone number, so runs never meet a user from an earlier run. The helpers
 * chain in order: signUpForm fills the sign-up form, signUp submits it and leaves the screen on
 * step one, and stepOne completes that step and leaves the selfie step, so later tests reach
 * deeper steps by calling them in sequence. Assertions cover both the UI (field errors, toasts,
 * HUD text, the fragment in the container) and the stored data.
 */
package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.orhanobut.hawk.Hawk;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.IntroActivity;
import com.torvevo.android.activities.RegisterationActivity;
import com.torvevo.android.dialogActivities.ProfileVerificationActivity;
import com.torvevo.android.fragments.StepOneFragment;
import com.torvevo.android.fragments.StepThreeFragment;
import com.torvevo.android.fragments.StepTwoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.Server;
import backend.Store;

/** Sign-up with e-mail, profile step, selfie and phone verification, against the backend. */
public class RegistrationTest extends JobTest {

    /** Sign up with e-mail; a wrong e-mail shows Saripaar's error on that field, a right form opens step one. */
    @Test
    public void signUpWithEmail() throws Exception {
        // Eight characters of a random UUID keep the address unique across runs, so the backend
        // never refuses it as already registered.
        String email = "zainab." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String phone = "7" + digits(9);
        Activity reg = signUpForm("Zainab", "zainab-at-example", phone);
        click(reg, R.id.signupSubmit);
        // Only the malformed e-mail gets an error; the valid nickname has none, and the sign-up
        // fragment stays shown.
        assertEquals("Invalid email", ((EditText) reg.findViewById(R.id.signupEmail)).getError().toString());
        assertNull(((EditText) reg.findViewById(R.id.signupNickname)).getError());
        assertTrue(shown(reg) instanceof com.torvevo.android.fragments.SignupFragment);

        type(reg, R.id.signupEmail, email);
        Server.start().stop(); // no answer: the HUD ends with the default message
        click(reg, R.id.signupSubmit);
        // The form is unchanged after the failure, so after the restart the same click succeeds
        // without retyping anything.
        assertEquals("SignUp Failed", hud());
        Server.start();
        click(reg, R.id.signupSubmit);
        assertTrue(shown(reg) instanceof StepOneFragment);
        Store.User user = store.userByEmail(email);
        assertEquals("Zainab", user.name);
        assertEquals("+1" + phone, user.mobile); // the picker's country: the device locale's (US)
        assertTrue(user.smsVerification);

        // The password stays out of the preferences; back from step one still refills it.
        for (String key : app.getSharedPreferences("Hawk2", 0).getAll().keySet()) {
            // Every value stored under the "Hawk2" preferences file is turned into text and must
            // differ from the password; the key is the failure message, so it names the offending
            // entry.
            assertNotEquals(key, "secret12", String.valueOf(Hawk.<Object>get(key)));
        }
        // Going back from step one must still show the typed password, so the form keeps it
        // outside the preferences checked above.
        click(reg, R.id.registerBack);
        assertEquals("secret12", text(reg, R.id.signupPassword));
    }

    /** Step one creates the profile and opens the selfie step; a missing choice toasts; DOB reaches 1900-01-01. */
    @Test
    public void registrationStepOne() {
        String email = "idris." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        Activity reg = signUp("Idris", email);
        // The missing choices are reported one at a time in a fixed order: profile type first,
        // then gender.
        click(reg, R.id.stepOne_complete);
        assertEquals("Please select profile type.", toast());
        choose(reg, R.id.profileType, "Myself");
        click(reg, R.id.stepOne_complete);
        assertEquals("Please select gender.", toast());
        // A step refused by validation creates no profile on the backend.
        assertNull(store.profileOf(store.userByEmail(email)));

        choose(reg, R.id.gender, "Male");
        choose(reg, R.id.sect, "Sunni");
        click(reg, R.id.dob);
        // The date dialog's view tree is searched depth-first, and the first three pickers found
        // are taken as day, month and year.
        List<NumberPicker> wheels = wheels(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new ArrayList<NumberPicker>());
        NumberPicker day = wheels.get(0), month = wheels.get(1), year = wheels.get(2);
        // 1900 is the earliest year the picker allows, so 1900-01-01 is the lowest date the user
        // can reach.
        assertEquals(1900, year.getMinValue());
        // Year, then month, then day are each moved to their minimum through turn, which also
        // fires the change listener the dialog relies on.
        turn(year, 1900);
        turn(month, month.getMinValue());
        turn(day, day.getMinValue());
        assertEquals(1, day.getValue());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1/1/1900", text(reg, R.id.dob));

        click(reg, R.id.stepOne_complete);
        assertTrue(shown(reg) instanceof StepTwoFragment);
        Store.Profile profile = store.profileOf(store.userByEmail(email));
        // The spinner labels "Myself", "Male" and "Sunni" arrive lower-cased, and the sect is
        // stored under "religion".
        assertEquals("myself", profile.data.path("profileType").asText());
        assertEquals("male", profile.data.path("gender").asText());
        assertEquals("sunni", profile.data.path("religion").asText());
        // Only the date prefix is compared, so any time part after it does not matter.
        assertTrue(profile.data.path("dob").asText().startsWith("1900-01-01"));
    }

    /** A selfie taken (after one discarded) is uploaded, waits for review, and the intro opens. */
    @Test
    public void selfieUpload() {
        String email = "maryam." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // The permission is denied before the screen opens, so the first capture below has no
        // camera to use.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity reg = stepOne(signUp("Maryam", email));
        click(reg, R.id.capture); // no camera before the permission
        assertEquals(View.GONE, reg.findViewById(R.id.capturedImage).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // the dialog's yes, under the dispatcher's code 3
        ((StepTwoFragment) shown(reg)).onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        click(reg, R.id.capture);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.capturedImage).getVisibility());
        click(reg, R.id.discardImage);
        // Discarding a capture hides the save button again, so the second capture must be taken
        // before saving.
        assertEquals(View.GONE, reg.findViewById(R.id.saveImage).getVisibility());
        click(reg, R.id.capture);
        click(reg, R.id.saveImage);

        assertEquals(IntroActivity.class, next().getClass());
        Store.User user = store.userByEmail(email);
        Store.Profile profile = store.profileOf(user);
        String selfie = profile.data.path("picture").path("selfieURL").asText();
        // The key in store.uploads is the last path segment of the stored URL, e.g.
        // ".../files/a1.jpg" gives "a1.jpg".
        assertTrue(store.uploads.containsKey(selfie.substring(selfie.lastIndexOf('/') + 1)));
        assertTrue(user.selfieVerification);
        // After the selfie the account waits for review: status "pending", profile not enabled and
        // an empty reason.
        assertEquals("pending", user.accountStatus);
        assertFalse(profile.data.path("enabled").asBoolean());
        assertEquals("", profile.data.path("reason").asText());
    }

    /** After a Facebook sign-up the verification screen's phone row opens the phone step; a taken number, a wrong and the right code. */
    @Test
    public void phoneVerificationBySmsCode() throws Exception {
        // This member's mobile number is reused below to check that a taken number is refused.
        Member taken = member("Bilal", "male");
        String email = "khadija." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        click(launch(), R.id.signupLink);
        Activity reg = next(RegisterationActivity.class);
        facebook(reg, "Khadija", email);
        stepOne(reg);
        click(reg, R.id.capture);
        click(reg, R.id.saveImage);
        clickText(next(IntroActivity.class), "SKIP");
        next(HomeActivity.class);
        // The verification screen is expected only after the home screen gets a location fix.
        locate(51.5, -0.12);
        Activity verification = next(ProfileVerificationActivity.class);
        assertEquals("Phone Verification", text(verification, R.id.smsStatus));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        click(verification, R.id.smsStatus);
        reg = next(RegisterationActivity.class);
        assertTrue(shown(reg) instanceof StepThreeFragment);

        // The first three characters of the taken member's stored number are dropped before typing
        // it into the field.
        type(reg, R.id.phoneNumber, store.userByEmail(taken.email).mobile.substring(3));
        click(reg, R.id.loginDigitsSubmit);
        assertEquals("This mobile number is already registered.", toast());
        // After the refusal the verify button stays disabled, so no code can be checked for a
        // taken number.
        assertFalse(reg.findViewById(R.id.loginDigitsVerify).isEnabled());

        String number = "7" + digits(9);
        type(reg, R.id.phoneNumber, number);
        click(reg, R.id.loginDigitsSubmit);
        assertTrue(reg.findViewById(R.id.loginDigitsVerify).isEnabled());
        String sms = smsText();
        // The code is taken to be the last six characters of the most recent notification's text.
        String code = sms.substring(sms.length() - 6);

        // A wrong code that can never equal the real one: "654321" is used only when the real code
        // is "123456".
        type(reg, R.id.verifyCode, code.equals("123456") ? "654321" : "123456");
        click(reg, R.id.loginDigitsVerify);
        assertEquals("Invalid Code", toast());
        // A wrong code leaves the flag false on the backend.
        assertFalse(store.userByEmail(email).smsVerification);

        type(reg, R.id.verifyCode, code);
        click(reg, R.id.loginDigitsVerify);
        assertEquals(IntroActivity.class, next().getClass());
        assertTrue(store.userByEmail(email).smsVerification);
        assertEquals("+44" + number, store.userByEmail(email).mobile);
    }

    // ---- helpers ----

    /** LoginSplashActivity -> "sign up" -> the filled sign-up form. */
    private Activity signUpForm(String name, String email, String phone) {
        Activity login = launch();
        click(login, R.id.signupLink);
        Activity reg = next(RegisterationActivity.class);
        type(reg, R.id.signupNickname, name);
        type(reg, R.id.signupEmail, email);
        // The password is typed twice with the same value, the one signUpWithEmail later looks for
        // in the preferences and in the refilled field.
        type(reg, R.id.signupPassword, "secret12");
        type(reg, R.id.signupConfirmPassword, "secret12");
        type(reg, R.id.phoneNumber, phone);
        return reg;
    }

    /** Signs up through the form: the registration screen on step one. */
    private Activity signUp(String name, String email) {
        // Each call gets its own random phone number, so sign-ups in different tests do not clash
        // on the mobile.
        Activity reg = signUpForm(name, email, "7" + digits(9));
        click(reg, R.id.signupSubmit);
        return reg;
    }

    /** Completes step one: the registration screen on the selfie step. */
    private Activity stepOne(Activity reg) {
        choose(reg, R.id.profileType, "Myself");
        choose(reg, R.id.gender, "Female");
        choose(reg, R.id.sect, "Sunni");
        click(reg, R.id.dob);
        // The date dialog is confirmed with its initial date; the test does not need a particular
        // date of birth.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        click(reg, R.id.stepOne_complete);
        return reg;
    }

    private static Object shown(Activity reg) {
        // The fragment currently in the registration container; callers check its type with
        // instanceof.
        return reg.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Selects a spinner entry by comparing each item's toString with the label, pauses 100 ms
     * after selecting, and fails with an AssertionError giving the item count when the label is
     * absent.
     */
    private static void choose(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                waitFor(100);
                return;
            }
        }
        throw new AssertionError("no " + item + " among " + spinner.getCount() + " items");
    }

    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        // A NumberPicker is collected without looking inside it, even though it is itself a
        // ViewGroup; other groups are searched child by child into the same list, which is
        // returned.
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Turns a date wheel to a value, as a fling would. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not call the change listener, so it is called here with the
        // old and new value as a user's fling would.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private String smsText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertFalse("no SMS arrived", all.isEmpty());
        // The newest notification is taken to be the SMS; the test fails if none was posted or it
        // has no text.
        CharSequence text = all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT);
        assertNotNull(text);
        return text.toString();
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        // Math.random() is below 1, so each appended value is a digit 0 to 9; the result may start
        // with 0, and n of 0 gives an empty string.
        for (int i = 0; i < n; i++) s.append((int) (Math.random() * 10));
        return s.toString();
    }
}
