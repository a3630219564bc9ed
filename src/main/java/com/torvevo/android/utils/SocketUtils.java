package com.torvevo.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.constants.Constants;
import com.torvevo.android.events.SocketReconnected;
import com.torvevo.android.models.Profile;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URLEncoder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The live connection to the backend's socket.io server. One static socket per signed-in token; it
 * reconnects by itself and posts SocketReconnected so an open chat joins its room again. The
 * backend's "notification" events (new message, new super salaam, new match) become the chat badge
 * or a toast while the app is visible, and a device notification opening HomeActivity otherwise; a
 * message of the chat being shown is left to that chat.
 */
public class SocketUtils {

    public static Socket socket;
    public static BadgeView badgeView;
    private static String socketToken;
    private static String chattingWith;
    private static boolean connectedBefore;
    private static int unread;
    private static int notificationId;
    private static final String CHANNEL_ID = "zafaf_messages";

    private final Context context;

    public SocketUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Connects with the stored token, unless a socket for that token exists already.
     */
    public void initializeSocket() {
        String token = String.valueOf((Object) new PrefsUtils(context).getFromPrefs("token"));
        if (socket != null && token.equals(socketToken)) {
            return;
        }
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionDelay = 1000;
            options.reconnectionDelayMax = 5000;
            options.query = "token=" + URLEncoder.encode(token, "UTF-8");
            final Socket created = IO.socket(new Constants().getSocketUrl(), options);
            socketToken = token;
            connectedBefore = false;
            created.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The server forgets the joined chat with the old connection.
                    if (connectedBefore) {
                        EventBus.getDefault().post(new SocketReconnected(true));
                    }
                    connectedBefore = true;
                }
            });
            created.on("notification", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final JSONObject data = (JSONObject) args[0];
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onNotification(data);
                        }
                    });
                }
            });
            socket = created;
            created.connect();
        } catch (Exception e) {
            Log.e("SocketUtils", "connect failed", e);
        }
    }

    /**
     * Joins this user to the chat room shared with hisId; "room" messages then reach both.
     */
    public static void startChat(String hisId) {
        chattingWith = hisId;
        if (socket != null && hisId != null) {
            socket.emit("startChat", hisId);
        }
    }

    private void onNotification(JSONObject data) {
        String type = data.optString("type");
        String message = data.optString("message");
        String filterID = data.optString("filterID");
        Profile profile = new Profile(context);
        if ((type.equals("message") && !profile.isMessages()) || (type.equals("match") && !profile.isNewMatch())
                || (type.equals("superSalam") && !profile.isSuperSalams())) {
            return;
        }
        // The open chat shows the message itself.
        if (type.equals("message") && ChatActivity.isVisible && filterID.equals(chattingWith)) {
            return;
        }
        if (HomeActivity.isVisible || ChatActivity.isVisible) {
            if (type.equals("message") && HomeActivity.isVisible && !HomeActivity.chatsF && HomeActivity.chat != null) {
                showBadge();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            showNotification(message, filterID, profile);
        }
    }

    /** The unread dot on the chats icon; HomeActivity unbinds it when the chats page opens. */
    private void showBadge() {
        Context home = HomeActivity.chat.getContext();
        unread = badgeView != null && badgeView.getParent() != null ? unread + 1 : 1;
        if (badgeView == null || badgeView.getContext() != home) {
            if (badgeView != null) {
                badgeView.unbind();
            }
            badgeView = BadgeFactory.createDot(home).setBadgeCount(unread).bind(HomeActivity.chat);
        } else {
            badgeView.setBadgeCount(unread).bind(HomeActivity.chat);
        }
    }

    /** A tap opens HomeActivity, whose card stack hands message and filterID to NotificationNotify. */
    private void showNotification(String message, String filterID, Profile profile) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages and matches",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("filterID", filterID);
        intent.putExtra("notification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = ++notificationId;
        PendingIntent open = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int defaults = (profile.isSounds() ? Notification.DEFAULT_SOUND : 0)
                | (profile.isVibration() ? Notification.DEFAULT_VIBRATE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setDefaults(defaults)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(open);
        manager.notify(id, builder.build());
    }
}
