/*
 * Lists profiles passed in as a JSON array string under the "profiles" extra, one row per profile
 * showing its name. onCreate parses the string, copies each JSONObject into allProfiles, and hands
 * the list to a ListView through an inline BaseAdapter that reads allProfiles by position. Tapping
 * a name opens ProfileReactionActivity with that profile's full JSON under "profileDetails".
 */
package com.torvevo.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminProfilesActivity extends AppCompatActivity {
    JSONArray profiles;

    /**
     * Backing list for the adapter; it is filled once in onCreate before the adapter is attached.
     */
    ArrayList<JSONObject> allProfiles = new ArrayList<>();
    BaseAdapter adminProfilesAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return AdminProfilesActivity.this.allProfiles.size();
        }

        @Override
        public Object getItem(int i) {
            return AdminProfilesActivity.this.allProfiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; BaseAdapter does not claim stable ids by default, so these
            // ids are not used to tell rows apart.
            return 0L;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final JSONObject jsonObject = AdminProfilesActivity.this.allProfiles.get(i);
            // A new row view is inflated on every call and the recycled view argument is ignored;
            // optString returns an empty string when a profile has no name.
            View itemView = LayoutInflater.from(AdminProfilesActivity.this).inflate(R.layout.item_admin_all_profiles, viewGroup, false);
            ((TextView) itemView.findViewById(R.id.profileName)).setText(jsonObject.optString("name"));
            ((TextView) itemView.findViewById(R.id.profileName)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profileReactionIntent = new Intent(AdminProfilesActivity.this, ProfileReactionActivity.class);
                    // The row's JSONObject is final so the listener can capture it, and it travels
                    // as a string because a JSONObject cannot be placed in an Intent extra.
                    profileReactionIntent.putExtra("profileDetails", jsonObject.toString());
                    AdminProfilesActivity.this.startActivity(profileReactionIntent);
                }
            });
            return itemView;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_admin_profiles);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        try {
            this.profiles = new JSONArray(getIntent().getStringExtra("profiles"));
            Log.e("JSONARRAY", this.profiles.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An entry that is not a JSON object is logged and skipped, so allProfiles can end up
        // shorter than profiles.
        for (int i = 0; i < this.profiles.length(); i++) {
            try {
                this.allProfiles.add(this.profiles.getJSONObject(i));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        ListView allProfiles = (ListView) findViewById(R.id.profilesAdmin);
        allProfiles.setAdapter(this.adminProfilesAdapter);
    }
}
