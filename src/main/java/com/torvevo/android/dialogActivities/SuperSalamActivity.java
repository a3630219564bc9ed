/*
 * Shows a draggable dialog for one other profile, named by the "filterId" extra, and offers to
 * open a chat with it. onCreate requests the match details, which arrive as an
 * OtherProfileRecieved event that fills name, age, picture and a view-profile link. The yes button
 * requests all chats, and onAllChatsReceivedInEvent opens the chat whose user1 matches. A
 * CloseActivity event with its flag set closes the dialog; EventBus registration starts in onStart
 * and ends in onDestroy.
 */
package com.torvevo.android.dialogActivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerActivity;
import com.github.ppamorim.dragger.DraggerPosition;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.ProfileView;
import com.torvevo.android.events.AllChatsReceivedInEvent;
import com.torvevo.android.events.CloseActivity;
import com.torvevo.android.events.OtherProfileRecieved;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.ProgressUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SuperSalamActivity extends DraggerActivity {
    /**
     * Id of the shown profile; also tested by substring against each chat's user1.
     */
    String filterId;
    Profile profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dialog_super_salam);
        setDraggerPosition(DraggerPosition.TOP);
        profile  = new Profile(this);
        progressUtils = new ProgressUtils(this);

        try {
            Fonty.setFonts(this);
        } catch (Exception ex) {

        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((LinearLayout) findViewById(R.id.ssLL)).setLayerType(LinearLayout.LAYER_TYPE_HARDWARE, null);
        }else{
            ((LinearLayout) findViewById(R.id.ssLL)).setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
        }


        filterId = getIntent().getStringExtra("filterId");

        // The details come back through onOtherProfileRecieved rather than as a return value.
        new RESTApis(this).getMatchDetails(filterId, profile.getProfileId());

        (findViewById(R.id.nope)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        (findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressUtils.showIndeterminate("Creating Chat...");
                // The chat list arrives as an AllChatsReceivedInEvent. The progress dialog stays
                // up until it does.
                new RESTApis(SuperSalamActivity.this).getAllChats(profile.getProfileId(), true);
            }
        });
    }

    /**
     * Each part is set in its own try, so a missing picture URL or a bad birth date does not stop
     * the others; optString turns a missing name or dob into an empty string instead of throwing.
     */
    @Subscribe
    public void onOtherProfileRecieved(final OtherProfileRecieved otherProfileRecieved){
        Log.e("SSA", otherProfileRecieved.profile.toString());
        try{
            ((TextView)findViewById(R.id.ssaNameAge)).setText(otherProfileRecieved.profile.optString("name") + " - " + AndroidUtilities.calculateAge(otherProfileRecieved.profile.optString("dob")));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try {
            Picasso.get().load(otherProfileRecieved.profile.getString("profilePicURL")).into(((CircleImageView)findViewById(R.id.ssaImage)));
        }catch(Exception ex){

        }

        try {
            (findViewById(R.id.ssViewProfile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole profile JSON goes to ProfileView as a string extra.
                    Intent intent = new Intent(SuperSalamActivity.this, ProfileView.class);
                    intent.putExtra("jsonObject", otherProfileRecieved.profile.toString());
                    startActivity(intent);
                }
            });
        }catch(Exception ex){

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The check prevents a second registration when onStart runs again, since onStop does not
        // unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onStop(){
        Log.e("ss", "stop");
        super.onStop();
    }

    @Subscribe
    public void onAllChatsReceivedInEvent(AllChatsReceivedInEvent allChatsReceivedInEvent){
        Log.e("Chats Received", String.valueOf(allChatsReceivedInEvent.chats));

        // The first chat whose "user1" is contained in filterId is opened. Without a match the
        // progress dialog ends and the dialog stays open.
        for(int i=0;i<allChatsReceivedInEvent.chats.length();i++) {
            try {
                // contains rather than equals, so any user1 found inside filterId counts as a
                // match.
                if (filterId.contains(allChatsReceivedInEvent.chats.getJSONObject(i).getString("user1"))) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    // Each extra is read in its own try, so a chat without profile fields still
                    // opens with the extras it has.
                    try {
                        intent.putExtra("chatId", allChatsReceivedInEvent.chats.getJSONObject(i).getString("chatId"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        intent.putExtra("hisId", allChatsReceivedInEvent.chats.getJSONObject(i).getString("user1"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        intent.putExtra("url", allChatsReceivedInEvent.chats.getJSONObject(i).getJSONObject("profile").getString("profilePicURL"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        intent.putExtra("hisName", allChatsReceivedInEvent.chats.getJSONObject(i).getJSONObject("profile").getString("name"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        progressUtils.stopIndeterminate();
                    } catch (Exception ex) {

                    }
                    // closeActivity ends this dialog after the chat starts, and return skips the
                    // remaining chats.
                    startActivity(intent);
                   closeActivity();
                   return;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        try {
            progressUtils.stopIndeterminate();
        } catch (Exception ex) {

        }
    }

    @Subscribe
    public void onCloseActivity(CloseActivity closeActivity){
        Log.e("ss", "close");
        if(closeActivity.closeActivity){
            closeActivity();
        }
    }

    /**
     * Created in onCreate, shown by the yes button and stopped only in onAllChatsReceivedInEvent.
     */
    ProgressUtils progressUtils;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onStop keeps events such as the chat list arriving
        // while the dialog is stopped.
        EventBus.getDefault().unregister(this);
    }
}
