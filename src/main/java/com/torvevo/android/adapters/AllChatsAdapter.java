/*
 * Binds a JSON array of chat summaries to list rows, each showing a profile picture, a name, the
 * last message and its date. getView reads the row's object from the array and falls back to fixed
 * text for any missing key. It loads the picture through Picasso into a circular image view and
 * attaches a click listener. A click starts ChatActivity with the chat id, the other party's id,
 * the picture URL and the name as extras. The array and context passed to the constructor are kept
 * as given and read by every call.
 */
package com.torvevo.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.models.Profile;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChatsAdapter extends BaseAdapter {
    /**
     * Each element is expected to be a JSONObject with optional "profile", "message", "dateTime"
     * and "chatId" keys, and the row count follows the array's length.
     */
    JSONArray allChats;
    Context context;

    public AllChatsAdapter(JSONArray allChats, Context context) {
        this.allChats = allChats;
        this.context = context;
    }

    @Override
    public int getCount() {
        return allChats.length();
    }

    @Override
    public Object getItem(int i) {
        // Stays null when the index is out of range, because JSONArray.get throws JSONException
        // there and the exception is only printed.
        Object object = null;
        try {
            object = allChats.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot rather than a particular chat.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated when none is recycled, so every row gets the fonts, layer type,
        // content and listener below.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_list, viewGroup, false);

        try{
            // The cast throws if the row's root is not a ViewGroup, and any failure here is
            // ignored so that binding still goes on.
            Fonty.setFonts((ViewGroup) view);
        }
        catch (Exception ex){}



        try {
            // Android M (API 23) and later draw the row on a hardware layer, while older versions
            // use a software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String profilePic = null;
        JSONObject chat = null;
        String name = null;
        try {
            // A row without a "profile" object shows the defaults below.
            chat = allChats.getJSONObject(i);

            JSONObject profile = chat.has("profile") ? chat.getJSONObject("profile") : new JSONObject();
            // optString gives an empty string when the key is absent, and the Picasso call below
            // turns that into null.
            profilePic = profile.optString("profilePicURL");
            if (profile.has("name")) {
                name = profile.getString("name");
            } else {
                name = "No Name from Server";
            }

            String message = "No Text Received";
            if (chat.has("message")) {
                message = chat.getString("message");
            }

            String date = " ";
            if (chat.has("dateTime")) {
                date = chat.getString("dateTime");
            }

            // Picasso refuses an empty path; null shows the placeholder instead.
            Picasso.get().load(profilePic.isEmpty() ? null : profilePic).error(R.drawable.zafaf_large).placeholder(R.drawable.zafaf_large).into((CircleImageView) view.findViewById(R.id.chatProfilePic));
            ((TextView) view.findViewById(R.id.chatName)).setText(name);
            ((TextView) view.findViewById(R.id.lastTextMessage)).setText(message);
            ((TextView) view.findViewById(R.id.lastTextDate)).setText(date);

        } catch (Exception e) {
            e.printStackTrace();
            // This fallback reaches only the click listener, because no view is set after the
            // exception.
            name = "No Name From Server";
        }


        if (view != null) {
            // These copies are captured by the listener, so each click sends the values bound for
            // this row at binding time.
            final String finalUrl = profilePic;
            final String finalName = name;
            final JSONObject finalChat = chat;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    String chatId = null;
                    try {
                        // A chat without "chatId" makes getString throw, and the handler then
                        // returns before any activity starts.
                        chatId = finalChat.getString("chatId");
                        Log.e("ChatId", chatId);
                    } catch (Exception e) {
                        // Without a chat id there is no chat to open.
                        e.printStackTrace();
                        return;
                    }
                    // The other party's id is the chat id with every occurrence of the current
                    // user's profile id removed. For example, chat id "abc123" with profile id
                    // "abc" gives "123".
                    String hisId = chatId.replace(new Profile(context).getProfileId(), "");
                    Log.e("hisIdclick", hisId);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("hisId", hisId);
                    intent.putExtra("url", finalUrl);
                    intent.putExtra("hisName", finalName);


                    context.startActivity(intent);
                }
            });
        }


        return view;

    }
}
