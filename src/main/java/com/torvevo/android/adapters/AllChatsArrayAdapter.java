/*
 * Shows chat summaries like a plain chat list but can be narrowed by name. allChats holds the rows
 * currently shown and tempChats the full list, and the constructor points both at the same array
 * and creates the filter. ConvoFilter builds a new array from tempChats with the entries whose
 * profile name contains the query, and publishResults swaps it into allChats and refreshes the
 * list. getCount, getItem and getView therefore read only the current filter result. A click opens
 * ChatActivity with the chat id, the other party's id, the picture URL and the name, and animates
 * the picture and name as shared elements.
 */
package com.torvevo.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.models.Profile;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllChatsArrayAdapter extends BaseAdapter implements Filterable {
    /**
     * The rows on screen, replaced by each filter result.
     */
    public JSONArray allChats;
    /**
     * The full list that every filter pass searches. It is the same array object that was passed
     * to the constructor.
     */
    public JSONArray tempChats;
    Context context;
    JSONObject profile;
    /**
     * Created once on first request and reused after that.
     */
    private ConvoFilter valueFilter;

    public AllChatsArrayAdapter(JSONArray allChats, Context context) {
        this.allChats = allChats;
        try {
            Log.e("all chats size", String.valueOf(allChats.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = context;
        tempChats = allChats;
        // Called only to create valueFilter, and the returned filter is discarded.
        getFilter();
    }


    @Override
    public int getCount() {
        return allChats.length();
    }

    @Override
    public JSONObject getItem(int i) {
        // Returns an empty object instead of null when the index is out of range or the element is
        // not an object, because getJSONObject throws and the exception is only printed.
        JSONObject object = new JSONObject();
        try {
            object = allChats.getJSONObject(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        JSONObject chat = new JSONObject();


        try {
            // Because getItem never yields null, chat is always replaced. An empty object is
            // bound with the defaults below.
            if (getItem(i) != null) {
                chat = getItem(i);
                Log.e("chat", chat.toString());

            }

            final JSONObject finalChat = chat;
            // A row without "profile" is bound with the defaults below. profile is a field, so
            // each row overwrites the value left by the previous row.
            profile = chat.has("profile") ? chat.getJSONObject("profile") : new JSONObject();
            String profilePic = "";
            try {
                // getString throws when the key is absent, so the picture path then stays empty.
                profilePic = profile.getString("profilePicURL");
            } catch (Exception ex) {
            }
            String name = "No Name";
            String message = "No Text Received";
            String date = " ";
            try {
                if (profile.has("name")) {
                    name = profile.getString("name");
                    Log.e("Name", profile.getString("name"));
                }

                if (chat.has("message")) {
                    message = chat.getString("message");
                }

                if (chat.has("dateTime")) {
                    date = chat.getString("dateTime");
                }


                // The fonts and layer type are set only when a row is first inflated. Recycled
                // rows keep what they were created with.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_chat_list, viewGroup, false);
                    try {
                        Fonty.setFonts((ViewGroup) view);
                    } catch (Exception ex) {
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        else
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                ((TextView) view.findViewById(R.id.chatName)).setText(name);
                ((TextView) view.findViewById(R.id.lastTextMessage)).setText(message);
                ((TextView) view.findViewById(R.id.lastTextDate)).setText(date);
            } catch (Exception ex) {
                // Makes sure the click listener gets the default name when binding failed.
                name = "No Name";
            }


            // Any failure while loading the picture or finding its view is ignored, and the image
            // view keeps what it showed before.
            try {
                // Picasso refuses an empty path; null shows the placeholder instead.
                Picasso.get().load(profilePic.isEmpty() ? null : profilePic).error(R.drawable.zafaf_large).placeholder(R.drawable.zafaf_large).into((CircleImageView) view.findViewById(R.id.chatProfilePic));

            } catch (Exception ex) {
            }

            final String finalUrl = profilePic;
            final String finalName = name;
            // Kept so the click handler can find this row's picture and name views for the
            // transition.
            final View finalItem = view;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        String chatId = "";
                        try {
                            // When "chatId" is missing, chatId stays empty and the chat screen
                            // still opens.
                            chatId = finalChat.getString("chatId");
                            Log.e("ChatId", chatId);
                        } catch (JSONException e) {
                        }
                        String hisId = chatId.replace(new Profile(context).getProfileId(), "");
                        Log.e("hisIdclick", hisId);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("hisId", hisId);
                        intent.putExtra("url", finalUrl);
                        intent.putExtra("hisName", finalName);


                        // The second element of each pair is the transition name that the target
                        // screen must give its matching view for the animation to link the two.
                        Pair<View, String> p1 = Pair.create(finalItem.findViewById(R.id.chatProfilePic), "profilePic");
                        Pair<View, String> p2 = Pair.create(finalItem.findViewById(R.id.chatName), "profileName");

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((AppCompatActivity) context, p1, p2);
                        context.startActivity(intent, options.toBundle());
                    }
                });
            }



        } catch (Exception ex) {
        }


        // Because failures anywhere above are swallowed, the view comes back bound only as far as
        // binding got.
        return view;

    }


    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ConvoFilter();
        }

        return valueFilter;
    }

    private class ConvoFilter extends Filter {

        /**
         * Runs on a worker thread. For a non-empty query, the first letter is upper-cased and each
         * full-list entry whose profile name contains the result is copied to a new array. For
         * example, "ali" becomes "Ali", which matches "Sara Ali" but not "sara ali". Entries
         * without a profile or a name throw and are skipped. A null or empty query returns the
         * full list itself.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                int count = tempChats.length();
                JSONArray arrayList = new JSONArray();

                for (int i = 0; i < count; i++) {

                    try {
                        Log.e("cons", StringUtils.capitalize(constraint.toString()));
                        Log.e("tempChat", tempChats.getJSONObject(i).getJSONObject("profile").getString("name").toString());
                        // contains is case-sensitive, so only the first letter of the query is
                        // adjusted and the rest must match exactly.
                        if (tempChats.getJSONObject(i).getJSONObject("profile").getString("name").contains(StringUtils.capitalize(constraint.toString()))) {
                            Log.e("rr", tempChats.getJSONObject(i).getJSONObject("profile").getString("name"));
                            arrayList.put(tempChats.getJSONObject(i));
                        }

                    } catch (Throwable t) {
                    }

                }

                results.count = arrayList.length();
                results.values = arrayList;
            } else {
                results.count = tempChats.length();
                results.values = tempChats;
            }
            try {
                Log.e("results", results.values.toString());
            } catch (Throwable t) {
            }
            return results;
        }


        /**
         * Runs on the UI thread. allChats then refers either to a new filtered array or to
         * tempChats itself, and notifyDataSetChanged redraws the list from it.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            allChats = (JSONArray) results.values;

            notifyDataSetChanged();
        }

    }
}
