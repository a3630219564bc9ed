/*
 * Shows one of three screens chosen by the constructor flags: a package upgrade offer, a list of
 * received salams with accept and reject buttons, or a searchable list of chats. The salam buttons
 * send the user's choice through RESTApis. A ChatCreatedFromSalam event received over EventBus
 * makes the fragment open ChatActivity for the chat it carries, and a second subscriber toggles
 * HomeActivity's shared progress bar. The fragment is registered on EventBus only between onStart
 * and onStop, so events posted outside that window don't reach it.
 */
package com.torvevo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.ProfileView;
import com.torvevo.android.adapters.AllChatsArrayAdapter;
import com.torvevo.android.dialogActivities.ZafafGoldActivity;
import com.torvevo.android.events.ChatCreatedFromSalam;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.ProgressUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment") public class MatchesFragment extends Fragment {
    View root;
    /**
     * Holds the rows for the list modes: chats for the chat list, or salams for the salam list. It
     * is set only through a constructor, so the empty constructor leaves it null.
     */
    JSONArray chats;
    /**
     * Together with salams, picks the layout in onCreateView: upgrade alone shows the upgrade
     * offer, both set shows salams, and no upgrade shows chats.
     */
    boolean upgrade = false;
    boolean salams = false;
    Profile profile;
    Packages packages;
    String url;
    private EditText mEditText;
    /**
     * Shared across rows and overwritten on every getView call, which is why the click listeners
     * use a per-row copy instead.
     */
    JSONObject mainJSONObject;
    PercentRelativeLayout percentRelativeLayout;

    public MatchesFragment() {
        // Required empty public constructor
    }

    public MatchesFragment(JSONArray chats) {
        this.chats = chats;
    }
    public MatchesFragment(boolean upgrade,boolean salams,JSONArray chats) {

        this.upgrade = upgrade;
        this.chats = chats;
        this.salams = salams;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        profile = new Profile(getActivity());
        packages = new Packages(getActivity());
        Log.e("Packages", packages.getPackages().toString());
        if (upgrade&&!salams) {
            root = inflater.inflate(R.layout.fragment_matches_upgrade, container, false);
            // Views are drawn with a hardware layer on API 23 and up and a software layer below
            // that; every mode makes the same choice, and so do recycled salam rows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                root.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            } else {
                root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            }
            try {
                Fonty.setFonts((ViewGroup) root);
            } catch (Exception ex) {
            }
            try {
                // Every package with yourSalam true sets both the image and the upgrade button's
                // target, so when several match, the last one wins. getBoolean throws on a package
                // that lacks that key, which ends the loop and falls back to the bundled image.
                for (int i = 0; i < packages.getPackages().size(); i++) {
                    if (packages.getPackages().get(i).getBoolean("yourSalam")) {
                        url = packages.getPackages().get(i).getString("packageImage");
                        Picasso.get().load(url).into((CircleImageView) root.findViewById(R.id.zafaf_diamond));
                        final JSONObject jsonObject = packages.getPackages().get(i);
                        Log.e("Diamond", jsonObject.toString());
                        ((Button) root.findViewById(R.id.upgrade)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ZafafGoldActivity.class);
                                intent.putExtra("selectedPackage", jsonObject.toString());
                                getActivity().startActivity(intent);
                            }
                        });

                    }

                }

            }catch (Exception ex){
                Picasso.get().load(R.drawable.zafaf_large).into((CircleImageView) root.findViewById(R.id.zafaf_diamond));

            }

        }
        else if(upgrade&&salams){

            root = inflater.inflate(R.layout.fragment_matches, container, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                root.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            } else {
                root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            }
            Fonty.setFonts((ViewGroup) root);
            percentRelativeLayout =root.findViewById(R.id.pr);
            // The salam mode hides this layout, which the chat mode shows.
            percentRelativeLayout.setVisibility(View.GONE);
            populateSalamsLayout(chats);
        }
        else {

            root = inflater.inflate(R.layout.fragment_matches, container, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                root.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            } else {
                root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            }
            try {
                Fonty.setFonts((ViewGroup) root);
            } catch (Exception ex) {
            }
            percentRelativeLayout =root.findViewById(R.id.pr);
            percentRelativeLayout.setVisibility(View.VISIBLE);
            try {
                populateChatLayout(chats);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return  root;
    }

    /**
     * Binds the chats to AllChatsArrayAdapter and refilters them as the search box text changes.
     */
    private void populateChatLayout(JSONArray chats) {
        mEditText = (EditText) root.findViewById(R.id.editText1);

        final ListView listView = (ListView) root.findViewById(R.id.allChatList);
        final AllChatsArrayAdapter allChatsArrayAdapter = new AllChatsArrayAdapter(chats, getActivity());
        listView.setAdapter(allChatsArrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        allChatsArrayAdapter.notifyDataSetChanged();
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters with the whole current text, e.g. typing "al" and then "i"
                // filters by "ali"; the adapter's filter decides what counts as a match.
                allChatsArrayAdapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Lists the salams from an inline adapter that reads the JSONArray directly, so the row count
     * and contents follow the array that was passed in.
     */
    private void populateSalamsLayout(final JSONArray salams) {
        Log.e("salams", salams.toString());
        ListView listView = (ListView) root.findViewById(R.id.allChatList);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {

                return salams.length();
            }

            // Returns null for a position that is out of range or can't be read from the array.
            @Override
            public Object getItem(int position) {
                try {
                    return salams.get(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Only recycled rows get their layer type set here; freshly inflated rows keep the
                // default from the layout.
                if (convertView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    } else {
                        convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    }
                }


                try {
                    mainJSONObject = salams.getJSONObject(position);
                    // Listeners must capture this local copy: mainJSONObject is rewritten as other
                    // rows bind, so a click would otherwise act on whichever row was bound last.
                    final JSONObject rowJSONObject = mainJSONObject;
                        // A row is inflated only when there is none to recycle; its content and
                        // listeners are set on every call.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_salam_list, parent, false);
                        }
                        if (mainJSONObject.has("profilePicURL")) {
                            // The bundled image serves as both placeholder and error image.
                            // Picasso refuses an empty path; null shows the placeholder instead.
                            String picture = mainJSONObject.getString("profilePicURL");
                            Picasso.get().load(picture.isEmpty() ? null : picture).error(R.drawable.zafaf_large).placeholder(R.drawable.zafaf_large).into((CircleImageView) convertView.findViewById(R.id.chatProfilePic));

                        }
                        if (mainJSONObject.has("name")) {
                            ((TextView) convertView.findViewById(R.id.chatName)).setText(mainJSONObject.getString("name"));

                        }
                        ((ImageView) convertView.findViewById(R.id.nope)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    RESTApis restApis = new RESTApis(getActivity());
                                    restApis.insertSalam(profile.getProfileId(), rowJSONObject.getString("_id"), "nope", rowJSONObject.getString("profilePicURL"), rowJSONObject.getString("name"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        ((ImageView) convertView.findViewById(R.id.salam)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    RESTApis restApis = new RESTApis(getActivity());
                                    restApis.insertSalam(profile.getProfileId(), rowJSONObject.getString("_id"), "salam", rowJSONObject.optString("profilePicURL"), rowJSONObject.optString("name"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Tapping elsewhere on the row opens the full profile, passing the row's
                        // JSON as a string.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("Clicked", String.valueOf(position));
                                Intent intent = new Intent(getActivity(), ProfileView.class);
                                intent.putExtra("jsonObject", rowJSONObject.toString());
                                getActivity().startActivity(intent);
                            }
                        });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return convertView;
            }


        };
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the chat created from a salam. Every read is guarded, so a missing part leaves chatId
     * null and hisId, url and hisName empty.
     */
    @Subscribe
    public void OnChatCreatedFromSalam(ChatCreatedFromSalam chat) {
        Log.e("chat status", chat.toString());
        ProgressUtils progressUtils=new ProgressUtils(getActivity());
        progressUtils.showIndeterminate("Creating Chat....");
        org.json.JSONObject chatJsonObject = new org.json.JSONObject();
        String chatId = null;
        String hisId = "";
        String url = "";
        String hisName = "";
        try {
            chat.response.optString("message");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The reply's chat object supplies chatId; if chat is missing, the object stays empty
            // and chatId stays null.
            chatJsonObject = chat.response.getJSONObject("chat");
        } catch (Exception ex) {

        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        try {
            url = chat.profilePicURL;
        } catch (Exception ex) {

        }
        try {
            hisName = chat.name;
        } catch (Exception ex) {

        }






        try {
            chatId = chatJsonObject.getString("chatId");
        } catch (Exception ex) {

        }
        try {
            String myId = new Profile(getActivity()).getProfileId();
            // The partner's id is chatId with every occurrence of the user's own profile id
            // removed: chatId "p1p2" with own id "p1" gives "p2". A null chatId throws here, so
            // hisId stays empty.
            hisId = chatId.replace(myId, "");




        } catch (Exception ex) {

        }
        try {
            intent.putExtra("chatId", chatId);
        } catch (Exception ex) {

        }
        try {
            intent.putExtra("hisId", hisId);
        } catch (Exception ex) {

        }
        try {
            intent.putExtra("url", url);
        } catch (Exception ex) {

        }
        try {
            intent.putExtra("hisName", hisName);
        } catch (Exception ex) {

        }

        // Without a chat in the reply, no chat opens.
        if (chatId != null)
            getActivity().startActivity(intent);
        // The HUD is stopped whether or not a chat was opened.
        progressUtils.stopIndeterminate();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started; each registration is paired with one unregistration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }
    @Subscribe
    public void showHideProgress(TopProgressBarShowHide topProgressBarShowHide){
        if(topProgressBarShowHide.show){
            Log.e("TopProgressBarShowHide",topProgressBarShowHide.source+"    status:"+topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
        }else {
            Log.e("TopProgressBarShowHide",topProgressBarShowHide.source+"    status:"+topProgressBarShowHide.show);

            HomeActivity.progressBar.setVisibility(View.INVISIBLE);



        }
    }
}
