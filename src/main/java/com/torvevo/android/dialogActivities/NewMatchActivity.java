/*
 * Opens a portrait draggable dialog and asks RESTApis for the match's details, then fills name,
 * age and photo when the OtherProfileRecieved event arrives. The chat button shows a progress
 * indicator and requests all chats. The AllChatsReceivedInEvent handler then looks for the chat
 * with otherId and starts ChatActivity with its id, the other member's id, photo URL and name, or
 * toasts that it was not found. Both replies come through the default EventBus, which the activity
 * joins in onStart and leaves only in onDestroy.
 */
package com.torvevo.android.dialogActivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerActivity;
import com.github.ppamorim.dragger.DraggerPosition;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.events.AllChatsReceivedInEvent;
import com.torvevo.android.events.OtherProfileRecieved;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.ProgressUtils;
import com.torvevo.android.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Draggable dialog for a new match given by the "otherId" extra: the match's name, age and photo,
 * and a way into the chat with them.
 */
public class NewMatchActivity extends DraggerActivity {
    /**
     * Id of the matched user from the "otherId" extra; it names the match both in the details
     * request and in the chat search.
     */
    String otherId;
    /**
     * The signed-in user's profile; getProfileId is the own id used in both requests and stripped
     * from chat ids.
     */
    Profile profile;
    /**
     * Started by the chat button and stopped by the chat handler on both outcomes, found or not.
     */
    ProgressUtils progressUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dialog_new_match);
        setDraggerPosition(DraggerPosition.TOP);
        profile = new Profile(this);
        progressUtils = new ProgressUtils(this);
        try {
            Fonty.setFonts(this);
        } catch (Exception ex) {

        }

        otherId = getIntent().getStringExtra("otherId");
        // The reply arrives as an OtherProfileRecieved event.
        new RESTApis(this).getMatchDetails(otherId, profile.getProfileId());

        findViewById(R.id.nmLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        findViewById(R.id.nmChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressUtils.showIndeterminate("Opening Chat...");
                // The chat list arrives as an AllChatsReceivedInEvent.
                new RESTApis(NewMatchActivity.this).getAllChats(profile.getProfileId(), true);
            }
        });
    }

    @Subscribe
    public void onOtherProfileRecieved(OtherProfileRecieved otherProfileRecieved) {
        // A dob missing or in no known date form makes calculateAge return 0, so a name "Sara"
        // with no dob shows "Sara - 0".
        try {
            ((TextView) findViewById(R.id.nmNameAge)).setText(otherProfileRecieved.profile.optString("name") + " - " + AndroidUtilities.calculateAge(otherProfileRecieved.profile.optString("dob")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // getString throws when profilePicURL is absent; the catch then leaves the image view as
        // the layout drew it.
        try {
            Picasso.get().load(otherProfileRecieved.profile.getString("profilePicURL")).into((CircleImageView) findViewById(R.id.nmImage));
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the chat whose other member (chatId without the own id) is named by otherId.
     */
    @Subscribe
    public void onAllChatsReceivedInEvent(AllChatsReceivedInEvent allChatsReceivedInEvent) {
        String myId = profile.getProfileId();
        // Entries that are not JSON objects come back null from optJSONObject and are skipped.
        for (int i = 0; i < allChatsReceivedInEvent.chats.length(); i++) {
            JSONObject chat = allChatsReceivedInEvent.chats.optJSONObject(i);
            if (chat == null)
                continue;
            // Every occurrence of the own id is removed from chatId, so with own id "a1" a chatId
            // "a1b2" leaves "b2".
            String hisId = chat.optString("chatId").replace(myId, "");
            // An empty hisId is skipped because it would be contained in any otherId. The test is
            // contains, not equals, so the first chat whose leftover id is part of otherId wins.
            if (!hisId.equals("") && otherId.contains(hisId)) {
                JSONObject hisProfile = chat.optJSONObject("profile");
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chatId", chat.optString("chatId"));
                intent.putExtra("hisId", hisId);
                // A chat without a "profile" object still opens, with empty url and name extras.
                intent.putExtra("url", hisProfile == null ? "" : hisProfile.optString("profilePicURL"));
                intent.putExtra("hisName", hisProfile == null ? "" : hisProfile.optString("name"));
                // The indicator is stopped before leaving, and the return ends the search at the
                // first match.
                progressUtils.stopIndeterminate();
                startActivity(intent);
                closeActivity();
                return;
            }
        }
        // Reached when no chat matches, including an empty chat list.
        progressUtils.stopIndeterminate();
        new ToastUtils(this).showToast("Chat not found.");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible, and EventBus throws when an object
        // registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onStart; after this no further replies reach the activity.
        EventBus.getDefault().unregister(this);
    }
}
