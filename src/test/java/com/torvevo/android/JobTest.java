package com.torvevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.PicassoProvider;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.SplashActivity;
import com.torvevo.android.utils.SocketUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Server;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the app's screens under Robolectric against the replacement backend (started once per JVM),
 * the way a user reaches them; a second user is driven over HTTP as a {@link Member}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected Store store;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackendAndResetApp() throws Exception {
        store = Server.start().store();
        // Library singletons outlive a test in Robolectric's reused sandbox: start them afresh.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Hawk outlives a test, and so do the last test's SharedPreferences: build it on this app, emptied.
        Hawk.init(app).build();
        Hawk.deleteAll();
        HomeActivity.setSent(false);
        synchronized (store) { // the members of earlier tests leave the searches of this one
            for (Store.Profile profile : store.profiles.values()) profile.visible = false;
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torvevo.android.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void closeAppAndSocket() {
        closeApp();
        if (SocketUtils.socket != null) {
            SocketUtils.socket.off();
            SocketUtils.socket.disconnect();
        }
    }

    /** Runs the main looper until no request is in flight and nothing more is posted. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (AndroidNetworking.PENDING_REQUESTS.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            sleep(20);
        }
    }

    /** Lets time pass on the main looper (delayed posts run), then settles. */
    protected static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Closes every screen, as leaving the app would. */
    protected void closeApp() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        settle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Starts the app from its launcher screen and returns the screen it reaches after the splash. */
    protected Activity launch() {
        closeApp();
        open(SplashActivity.class, new Intent(app, SplashActivity.class));
        waitFor(2000);
        return next();
    }

    /** Opens the screen the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // A new task replaces every open screen.
            for (ActivityController<?> controller : opened) {
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
            }
            opened.clear();
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a screen with the given intent. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T next(Class<T> expected) {
        T activity = next();
        assertEquals(expected, activity.getClass());
        return activity;
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        settle();
    }

    /** Clicks the shown view whose text is the given one (for views built without an id). */
    protected static void clickText(Activity screen, String label) {
        View view = withText(screen.getWindow().getDecorView(), label);
        assertNotNull("nothing shows " + label, view);
        view.performClick();
        settle();
    }

    private static View withText(View view, String label) {
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the screen's Facebook button and signs in as the given identity in the sign-in dialog. */
    protected static void facebook(Activity screen, String name, String email) {
        click(screen, R.id.fbLogin);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(android.R.id.text1)).setText(name);
        ((TextView) dialog.findViewById(android.R.id.text2)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Gives the device a location fix, as its GPS would. */
    protected void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        settle();
    }

    /** Logs the member in on the login screen and returns the screen that opens. */
    protected Activity logIn(Member member) {
        Activity login = launch();
        type(login, R.id.loginUsername, member.email);
        type(login, R.id.loginPassword, member.password);
        click(login, R.id.loginSubmit);
        return next();
    }

    /** Logs the member in and skips the intro: the home screen, with the card page shown. */
    protected HomeActivity home(Member member) {
        Activity intro = logIn(member);
        clickText(intro, "SKIP");
        return next(HomeActivity.class);
    }

    /** A user of the backend, registered and driven over HTTP. */
    protected Member member(String name, String gender) throws Exception {
        return new Member(name, gender);
    }

    /** A member whose profile an admin approved: searchable by the others. */
    protected Member approvedMember(String name, String gender, double lat, double lng) throws Exception {
        Member member = member(name, gender);
        member.post("/api/checkprofile", "lat", String.valueOf(lat), "lng", String.valueOf(lng));
        synchronized (store) {
            store.userByEmail(member.email).selfieVerification = true;
            store.userByEmail(member.email).smsVerification = true;
            store.profiles.get(member.profileId).data.put("enabled", true);
        }
        return member;
    }

    /** The view shows the stored photo (the backend serves a 64 px square), not the bundled picture. */
    protected static boolean showsPhoto(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
    }

    protected static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso delivers its batches after 200 ms
            sleep(50);
        }
    }

    /** Recreates a screen, as turning the device does, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                controller.recreate();
                settle();
                return (T) controller.get();
            }
        }
        throw new AssertionError("not open: " + screen);
    }

    /** The status text of the progress HUD shown last. */
    protected static String hud() {
        return lastText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String lastText(View view) {
        String found = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = lastText(((ViewGroup) view).getChildAt(i));
                if (text != null) found = text;
            }
        }
        return found;
    }

    /** Comes back to a screen that others covered, as Android does when they close: they end; it stops, restarts and resumes. */
    protected void backTo(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) controller.pause().stop().restart().resume();
        }
        settle();
    }

    protected static final class Member {
        private static final OkHttpClient HTTP = new OkHttpClient();
        public final String name, email, password = "secret12";
        public String token, profileId;

        Member(String name, String gender) throws Exception {
            this.name = name;
            this.email = name.toLowerCase() + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
            JSONObject reply = post("/register", "name", name, "email", email, "password", password,
                    "mobile", "+44" + (7000000000L + (long) (Math.random() * 999999999L)), "smsVerification", "true");
            token = reply.getString("token");
            reply = post("/api/stepone", "profileType", "myself", "gender", gender, "onbehalf", "",
                    "profileID", "", "dob", "1995-04-02T10:00:00+0000", "religion", "islam");
            profileId = reply.getJSONObject("profile").getString("_id");
        }

        public JSONObject post(String path, String... keysAndValues) throws Exception {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < keysAndValues.length; i += 2) form.add(keysAndValues[i], keysAndValues[i + 1]);
            Request.Builder request = new Request.Builder().url(System.getProperty("api.url") + path).post(form.build());
            if (token != null) request.header("Authorization", token);
            try (Response response = HTTP.newCall(request.build()).execute()) {
                String body = response.body().string();
                if (!response.isSuccessful()) throw new AssertionError(path + " answered " + response.code() + " " + body);
                return body.isEmpty() ? new JSONObject() : new JSONObject(body);
            }
        }
    }
}
