/*
 * Runs a one-to-one chat screen: it reads the chat id and the partner's id, name and picture url
 * from the launching Intent, starts the chat over the shared socket, loads the history through
 * RESTApis, then appends each message pushed on the socket's "room" event. Text and image messages
 * go out by emitting "room" with the text and the user's own profile id. EventBus events drive the
 * top progress bar, blocking, opening the partner's profile, closing, and restarting the chat
 * after a socket reconnect. The send button stays disabled until the history has loaded, and
 * camera or gallery attachments need the package flag pictureInChat, which onResume reads.
 */
package com.torvevo.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;
import com.torvevo.android.R;
import com.torvevo.android.adapters.ChatListAdapter;
import com.torvevo.android.dialogActivities.ReportActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.enums.UserType;
import com.torvevo.android.events.CloseActivity;
import com.torvevo.android.events.OtherProfileRecieved;
import com.torvevo.android.events.SendImageToChat;
import com.torvevo.android.events.SocketReconnected;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.events.UserBlocked;
import com.torvevo.android.interfaces.ChatInterface;
import com.torvevo.android.models.ChatMessage;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.SocketUtils;
import com.torvevo.android.utils.ToastUtils;
import com.torvevo.android.views.SizeNotifierRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements ChatInterface.CustomChatListener {
    /**
     * Set from the Intent in onCreate; used to fetch the history and as the id that the unmatch
     * option passes to block.
     */
    String chatId = "";
    String url = "";
    public int CAMERA_REQUEST = 1888;
    Profile profile;
    ChatInterface.CustomChatListener customChatListener;
    ProgressBar progressBar;
    /**
     * False until onChatReceived has built the list; both the send button's state and its click
     * handler check it, so no message can be sent before the history is shown.
     */
    boolean enabled = false;
    ImageFileSelector mImageFileSelector;
    String hisId = "";
    String hisName = "";
    private ArrayList<ChatMessage> chatMessages;
    private ListView chatListView;
    /**
     * Starts false and is set in onResume from the package whose _id equals the profile type; the
     * camera and gallery buttons open pickers only when it is true.
     */
    boolean pictureInChat = false;
    private ChatListAdapter listAdapter;

    private EditText chatEditText1;
    /**
     * Static so it can be read without an instance: true after onStart or onResume, false after
     * onPause, onStop or onDestroy, so it tracks whether this screen is in the foreground.
     */
    public static boolean isVisible = false;
    /**
     * Request code for ReportActivity; a RESULT_OK reply with this code closes the chat in
     * onActivityResult.
     */
    private int REQUEST_EXIT = 5;

    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window shrinks when the keyboard opens instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_chat);


        // A font setup failure is swallowed so the screen still opens with default fonts.
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {

        }
        profile = new Profile(this);
        try {
            // getStringExtra returns null for a missing extra, so each of these fields can end up
            // null rather than its empty default; the try blocks only log exceptions.
            chatId = getIntent().getStringExtra("chatId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hisId = this.getIntent().getStringExtra("hisId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            url = this.getIntent().getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hisName = this.getIntent().getStringExtra("hisName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept as a field so the getMessages call below receives this activity as its
        // ChatInterface listener.
        customChatListener = this;
        progressBar = (ProgressBar) findViewById(R.id.topProgressBar);
        // Starts the chat with the partner on the shared socket before the "room" listener is
        // attached further down.
        SocketUtils.startChat(hisId);
        // The callback uploads each chosen or captured file with sendImageOnChat; errors are
        // ignored, so a failed pick does nothing.
        mImageFileSelector = new ImageFileSelector(this);
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(@NotNull String file) {
                Log.e("FILE", file);
                new RESTApis(ChatActivity.this).sendImageOnChat(new File(file));
            }

            @Override
            public void onError(@NotNull ErrorResult error) {
                // selection errors are ignored
            }
        });
        // enabled is always false at this point, so the send button starts disabled at half alpha
        // until onChatReceived turns it on; the history request that follows passes
        // customChatListener.
        if (!enabled) {
            ((ImageView) findViewById(R.id.enter_chat)).setEnabled(false);
            ((ImageView) findViewById(R.id.enter_chat)).setClickable(false);
            ((ImageView) findViewById(R.id.enter_chat)).setAlpha(0.5f);
        }
        //Initialize messages
        new RESTApis(ChatActivity.this).getMessages(chatId, 0, customChatListener);
        chatListView = (ListView) findViewById(R.id.chat_list_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Hardware layer for the toolbar on Android 6.0 (M) and newer, software layer on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            toolbar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        CircleImageView pic = (CircleImageView) toolbar.findViewById(R.id.barProfilePic);
        // Picasso shows the bundled drawable while loading and on error; if building the request
        // itself throws, the catch loads that same drawable directly.
        try {
            Picasso.get()
                    .load(url)
                    .error(R.drawable.zafaf_large)
                    .placeholder(R.drawable.zafaf_large)
                    .into(pic);
        } catch (Exception ex) {
            Picasso.get()
                    .load(R.drawable.zafaf_large)
                    .error(R.drawable.zafaf_large)
                    .placeholder(R.drawable.zafaf_large)
                    .into(pic);
        }
        ((ImageView) findViewById(R.id.menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogTop();
            }
        });

        TextView nameTextView = (TextView) toolbar.findViewById(R.id.chat_name);
        nameTextView.setText(hisName);
        // Tapping the name only starts the request for the partner's details; this class opens
        // ProfileView when an OtherProfileRecieved event arrives.
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RESTApis(ChatActivity.this).getMatchDetails(hisId, profile.getProfileId());
            }
        });
        try {
            // onRoom is a field so onDestroy can pass the very same listener instance to
            // socket.off; a failure here is only logged.
            SocketUtils.socket.on("room", onRoom);
        } catch (Exception e) {
            Log.e("roomExcp", e.getLocalizedMessage());
        }
        ((ImageView) findViewById(R.id.enter_chat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only when the box has text and the history has loaded; otherwise the
                // "empty message" toast appears, also when text is present but loading has not
                // finished.
                if (((EditText) findViewById(R.id.chat_edit_text1)).getText().length() > 0 && enabled) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("text", ((EditText) findViewById(R.id.chat_edit_text1)).getText().toString());
                        try {
                            jsonObject.put("myId", profile.getProfileId());
                        } catch (Exception e) {
                            Log.e("onClickmyID", e.getLocalizedMessage());
                        }
                        try {
                            Log.e("onRoomsocket", String.valueOf(jsonObject));
                        } catch (Exception ex) {
                            Log.e("onClickEmit", ex.getLocalizedMessage());
                        }
                        // Nothing is added to the list here; the list only grows in onRoom, when a
                        // "room" event arrives.
                        SocketUtils.socket.emit("room", jsonObject);
                        ((EditText) findViewById(R.id.chat_edit_text1)).setText("");
                        // The box is cleared and the keyboard hidden only if the emit call
                        // returned without throwing.
                        AndroidUtilities.hideKeyboardFrom(ChatActivity.this, view);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("onClickExcp", e.getLocalizedMessage());
                    }
                } else {
                    new ToastUtils(ChatActivity.this).showToast("Can't send empty message");
                }
            }
        });
        // This button opens the attachment dialog, not an emoji picker.
        final ImageView emojiButton = (ImageView) findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
    }

    /**
     * Builds a fresh list from the history array in server order and hides the top progress bar. A
     * missing field makes getString throw out of the method before the adapter is set, so the send
     * button stays disabled. Example: three messages give setSelection(2), so the list opens
     * scrolled to the newest one.
     */
    @Override
    public void onChatReceived(JSONArray jsonArray) throws JSONException {
        // Replaces any earlier list; onRoom later appends to this same list object.
        chatMessages = new ArrayList<ChatMessage>();
        EventBus.getDefault().post(new TopProgressBarShowHide(false, "chatreceived"));
        Log.e("ChatSize", String.valueOf(jsonArray.length()));
        for (int i = 0; i < jsonArray.length(); i++) {
            ChatMessage chatMessage = new ChatMessage();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            chatMessage.setMessageText(jsonObject.getString("message"));
            chatMessage.setMessageTime(AndroidUtilities.time(jsonObject.getString("dateTime")));
            // SELF when the sender id equals this user's profile id, OTHER for anything else.
            if (jsonObject.getString("messageFrom").equals(profile.getProfileId())) {
                chatMessage.setUserType(UserType.SELF);
            } else {
                chatMessage.setUserType(UserType.OTHER);
            }
            chatMessages.add(i, chatMessage);
        }
        try {
            listAdapter = new ChatListAdapter(chatMessages, ChatActivity.this);
            chatListView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            chatListView.setSelection(listAdapter.getCount() - 1);
            // The send button is enabled and shown at 0.9 alpha only after the adapter is in
            // place.
            enabled = true;
            if (enabled) {
                ((ImageView) findViewById(R.id.enter_chat)).setEnabled(true);
                ((ImageView) findViewById(R.id.enter_chat)).setClickable(true);
                ((ImageView) findViewById(R.id.enter_chat)).setAlpha(0.9f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure only the progress bar is hidden; enabled stays false, so sending remains blocked.
     */
    @Override
    public void onChatNotReceived() {
        EventBus.getDefault().post(new TopProgressBarShowHide(false, "chatreceived"));
    }

    /**
     * Handles each "room" push, read as {"chat": {"message", "dateTime", "messageFrom"}}. Every
     * field is read in its own try, so a missing field is logged and left unset while the message
     * is still appended; if "chat" is missing, object stays an empty JSONObject and a blank
     * message is appended.
     */
    public Emitter.Listener onRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                Log.e("here", "onRoom: " + ((JSONObject) args[0]).toString());
            } catch (Exception e) {
                Log.e("chatex1", e.getLocalizedMessage());
            }
            ChatMessage chatMessage = new ChatMessage();
            JSONObject object = new JSONObject();
            try {
                object = ((JSONObject) args[0]).getJSONObject("chat");
            } catch (Exception e) {
                Log.e("Excp1", e.getLocalizedMessage());
            }
            try {
                chatMessage.setMessageText(object.getString("message"));
            } catch (Exception e) {
                Log.e("Excp2", e.getLocalizedMessage());
            }
            try {
                chatMessage.setMessageTime(AndroidUtilities.time(object.getString("dateTime")));
            } catch (Exception e) {
                Log.e("Excp3", e.getLocalizedMessage());
            }
            try {
                // Same ownership rule as the history: SELF when the sender id equals this user's
                // profile id.
                if (object.getString("messageFrom").equals(profile.getProfileId())) {
                    chatMessage.setUserType(UserType.SELF);
                    Log.e("Messagefrom1", object.getString("messageFrom"));
                } else {
                    chatMessage.setUserType(UserType.OTHER);
                    Log.e("Messagefrom2", object.getString("messageFrom"));
                }
            } catch (Exception e) {
                Log.e("Excp4", e.getLocalizedMessage());
            }
            try {
                Log.e("Message", object.getString("message"));
            } catch (JSONException e) {
                Log.e("Excp5", e.getLocalizedMessage());
            }

            try {
                // This listener runs on the socket's thread, so the list, the adapter and the
                // ListView are only touched inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chatMessages.add(chatMessage);
                            // The adapter is rebuilt and reattached for every message, then the
                            // list scrolls to the last row.
                            listAdapter = new ChatListAdapter(chatMessages, ChatActivity.this);
                            chatListView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                            chatListView.setSelection(listAdapter.getCount() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                // Only a failure to post the Runnable ends up here; errors inside run() are caught
                // and logged there.
                e.printStackTrace();
                ToastUtils t = new ToastUtils(ChatActivity.this);
                t.showToast("Cannot send message.");
            }
        }
    };

    /**
     * Shows the menu dialog at the top right with no dimming behind it and a vertical margin of
     * 0.1, a fraction of the screen height. Unmatch calls block with the chat id; report opens
     * ReportActivity for a result with the partner's id, name and source "chat".
     */
    private void openDialogTop() {
        Log.e("Dialog", "shown");
        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.menu_chat);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dlg.getWindow().getAttributes().verticalMargin = 0.1f;
        window.setAttributes(wlp);
        LinearLayout unmatch = (LinearLayout) dlg.findViewById(R.id.unmatch);
        LinearLayout report = (LinearLayout) dlg.findViewById(R.id.report);
        unmatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RESTApis(ChatActivity.this).block(chatId);
                dlg.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then ReportActivity starts; its RESULT_OK reply under
                // REQUEST_EXIT finishes this chat.
                dlg.dismiss();
                Intent intent = new Intent(ChatActivity.this, ReportActivity.class);
                intent.putExtra("otherId", hisId);
                intent.putExtra("hisName", hisName);
                intent.putExtra("source", "chat");
                startActivityForResult(intent, REQUEST_EXIT);
            }
        });
        dlg.show();
    }

    /**
     * Attachment dialog anchored bottom left, shown before its window attributes are changed. When
     * pictureInChat is true the camera asks for CAMERA and takes a photo with request code 1 and
     * the gallery goes through start(); when false both open UpgradeActivity. Either tap dismisses
     * the dialog.
     */
    private void openDialog() {
        Log.e("Dialog", "shown");
        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.dialog_attachment);
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dlg.getWindow().getAttributes().verticalMargin = 0.1f;
        window.setAttributes(wlp);
        ImageView camera = (ImageView) dlg.findViewById(R.id.camera);
        ImageView gallery = (ImageView) dlg.findViewById(R.id.gallery);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureInChat) {
                    TedPermission.with(ChatActivity.this)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    mImageFileSelector.takePhoto(ChatActivity.this, 1);
                                }

                                // A denied camera permission does nothing further; the dialog is
                                // already dismissed.
                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setPermissions(Manifest.permission.CAMERA)
                            .check();
                } else {
                    startActivity(new Intent(ChatActivity.this, UpgradeActivity.class));
                }
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureInChat) {
                    start();
                } else {
                    startActivity(new Intent(ChatActivity.this, UpgradeActivity.class));
                }
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE and, once granted, opens the image picker with request code
     * 2; a denial does nothing. The chosen file reaches the selector callback set up in onCreate.
     */
    public void start() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                mImageFileSelector.selectImage(ChatActivity.this, 2);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Lets the selector store its own state in the same bundle, restored again in
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mImageFileSelector.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageFileSelector.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The selector receives every permission result, whichever request produced it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mImageFileSelector.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    /**
     * Every result goes to the selector first, so photo and picker replies (codes 1 and 2) reach
     * its callback; only REQUEST_EXIT with RESULT_OK then closes the chat.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImageFileSelector.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows the server's "message" text, or the default text when that key is missing, then closes
     * the chat.
     */
    @Subscribe
    public void onUserBlocked(UserBlocked userBlocked) {
        ToastUtils toastUtils = new ToastUtils(this);
        toastUtils.showToast(userBlocked.userBlocked.optString("message", "User Blocked Successfully"));
        finish();
    }

    /**
     * The isRegistered check prevents a second EventBus registration when onStart runs again after
     * onStop, because unregistering happens only in onDestroy; subscribers therefore keep
     * receiving events while the screen is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isVisible = true;
    }

    @Override
    public void onStop() {
        Log.e("ca", "stop");
        super.onStop();
        isVisible = false;
    }

    /**
     * Removes the same onRoom instance registered in onCreate so the socket stops calling into
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isVisible = false;
        try {
            SocketUtils.socket.off("room", onRoom);
        } catch (Exception e) {
            Log.e("roomExcp", e.getLocalizedMessage());
        }
    }

    /**
     * Sends an image message over the same "room" event as text, prefixing the sent value with
     * "IMG:", and logs the first acknowledgement argument.
     */
    @Subscribe
    public void onSendImageToChat(final SendImageToChat sendImageToChat) {
        Log.e("sent image", sendImageToChat.imageSent);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", "IMG:" + sendImageToChat.imageSent);
            jsonObject.put("myId", profile.getProfileId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        SocketUtils.socket.emit("room", jsonObject, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("Ack", String.valueOf(args[0]));
            }
        });
    }

    /**
     * Hides the progress bar and opens ProfileView with the partner profile passed as a JSON
     * string under "jsonObject".
     */
    @Subscribe
    public void onOtherProfileRecieved(OtherProfileRecieved otherProfileRecieved) {
        EventBus.getDefault().post(new TopProgressBarShowHide(false, "otherprofilereceived"));
        Intent i = new Intent(this, ProfileView.class);
        i.putExtra("jsonObject", otherProfileRecieved.profile.toString());
        startActivity(i);
    }

    /**
     * Any TopProgressBarShowHide event drives the bar whatever its source; INVISIBLE keeps the
     * bar's space in the layout so the content does not shift.
     */
    @Subscribe
    public void showHideProgress(TopProgressBarShowHide topProgressBarShowHide) {
        if (topProgressBarShowHide.show) {
            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the keyboard before finishing; supportFinishAfterTransition reverses a shared element
     * transition if one was used.
     */
    @Override
    public void onBackPressed() {
        try {
            AndroidUtilities.hideKeyboardForce(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        supportFinishAfterTransition();
    }

    /**
     * Only the toolbar's up arrow acts, finishing like back; every item still reports true as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                try {
                    AndroidUtilities.hideKeyboardForce(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * Copies pictureInChat from the package whose _id equals the profile's type; with no match the
     * flag keeps its earlier value, and with several matches the last one wins. Example: type
     * "gold" and a package {"_id":"gold","pictureInChat":true} turn attachments on. A
     * JSONException on one package is logged and the loop continues.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Packages packages = new Packages(this);
        ArrayList<JSONObject> packagesArray = packages.getPackages();
        for (int i = 0; i < packagesArray.size(); i++) {
            try {
                if (profile.getProfile().getString("type").equals(packagesArray.get(i).getString("_id"))) {
                    Log.e("pictureInChat", String.valueOf(packagesArray.get(i).getBoolean("pictureInChat")));
                    pictureInChat = packagesArray.get(i).getBoolean("pictureInChat");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isVisible = true;
    }

    /**
     * Finishes only when the event's flag is true.
     */
    @Subscribe
    public void onCloseActivity(CloseActivity closeActivity) {
        Log.e("ca", "close");
        if (closeActivity.closeActivity) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;

    }

    /**
     * Repeats the startChat call from onCreate after the socket reconnects, so the chat with the
     * same partner is started again on the new connection.
     */
    @Subscribe
    public void socketReconnected(SocketReconnected socketReconnected) {
        try {
            SocketUtils.startChat(hisId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
