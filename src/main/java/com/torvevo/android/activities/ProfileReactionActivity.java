/*
 * Fills the review screen from one profile JSON and sends the admin's decision. The extra is
 * parsed once into profile, which every later step reads with opt calls or inside a try. A missing
 * or bad extra therefore leaves an empty object and blank fields. The header joins name and age,
 * getDetails builds the text body, and Picasso loads the two photos. Either button calls react,
 * which sends the update for the profile's "_id", shows a toast and closes.
 */
package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.ToastUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Admin review of one pending profile (the JSON string extra "profileDetails"): its selfie,
 * picture and details, approved or rejected through RESTApis.adminProfileUpdate.
 */
public class ProfileReactionActivity extends AppCompatActivity {
    JSONObject profile = new JSONObject();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_profile_reaction);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        try {
            profile = new JSONObject(getIntent().getStringExtra("profileDetails"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When calculateAge throws for this dob, the header falls back to the name alone.
        try {
            ((TextView) findViewById(R.id.reactionName)).setText(profile.optString("name") + " - " + String.valueOf(AndroidUtilities.calculateAge(profile.optString("dob"))));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.reactionName)).setText(profile.optString("name"));
        }
        ((TextView) findViewById(R.id.reactionDetails)).setText(getDetails());

        // An empty or missing URL makes Picasso throw; the view then stays on its placeholder.
        JSONObject picture = profile.optJSONObject("picture");
        // optJSONObject gives null when "picture" is absent or not an object; the call then throws
        // inside this try and the view keeps the layout's own image.
        try {
            Picasso.get().load(picture.getString("selfieURL")).placeholder(R.drawable.placeholder_user).into((ImageView) findViewById(R.id.reactionSelfie));
        } catch (Exception e) {
        }
        try {
            // getString throws when profilePicURL is missing, and the catch then skips the load.
            Picasso.get().load(profile.getString("profilePicURL")).placeholder(R.drawable.placeholder_user).into((ImageView) findViewById(R.id.reactionPicture));
        } catch (Exception e) {
        }

        findViewById(R.id.approveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                react(true);
            }
        });
        findViewById(R.id.rejectProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                react(false);
            }
        });
    }

    /**
     * Approving enables the profile and marks its selfie verified. Rejecting disables it and
     * clears the selfie, so the user is asked for a new one.
     */
    void react(boolean approved) {
        // One flag fills both fields, so enabled and selfie-verified move together; a missing
        // "_id" is sent as an empty string.
        new RESTApis(this).adminProfileUpdate(profile.optString("_id"), approved, approved);
        new ToastUtils(this).showToast(approved ? "Profile approved." : "Profile rejected.");
        finish();
    }

    /**
     * One line per field the profile has, in a fixed order.
     */
    String getDetails() {
        // keys and labels are parallel arrays paired by index, so a new field needs an entry at
        // the same position in both.
        String[] keys = {"profileType", "gender", "onbehalf", "religion", "country", "maritalStatus", "aboutMe"};
        String[] labels = {"Profile Type", "Gender", "On Behalf Of", "Sect/Religion", "From", "Marital Status", "About"};
        String details = "";
        for (int i = 0; i < keys.length; i++) {
            // Empty or missing values are skipped, so with gender "female" and religion "" only
            // "Gender: Female" is added; capitalize changes just the first letter, so "never
            // married" becomes "Never married".
            if (!profile.optString(keys[i]).equals(""))
                details = details + labels[i] + ": " + StringUtils.capitalize(profile.optString(keys[i])) + "\n";
        }
        // Each line ends with a newline, and a profile with none of these fields gives an empty
        // string.
        return details;
    }
}
