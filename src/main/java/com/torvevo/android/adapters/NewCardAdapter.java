/*
 * Backs a list view with profile cards, each a JSONObject held in an in-memory list that callers
 * fill with addAll or add and empty with remove or removeAll. getView inflates or recycles a
 * new_card layout, caches its child views in a ViewHolder stored as the view's tag, and fills them
 * from the member's JSON fields: avatar and flag through Picasso, name with age, a bullet summary
 * and a multi-line details block. A sliding-up panel on each card flips between collapsed and
 * expanded on tap. A report icon opens ReportActivity with the member's profile id and name. Most
 * lookups sit in try blocks that swallow errors, so a card still renders when fields are missing.
 */
package com.torvevo.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.dialogActivities.ReportActivity;
import com.torvevo.android.utils.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCardAdapter extends BaseAdapter {
    /**
     * Display order is list order; add() prepends, so the newest item sits at index 0. None of the
     * mutators below call notifyDataSetChanged, so the caller refreshes the view.
     */
    private final ArrayList<JSONObject> list = new ArrayList<>();
    private final Context context;
    /**
     * Scratch fields that each getView call overwrites while counting pictures, so they only ever
     * hold data from the last member bound.
     */
    JSONArray album = null;
    JSONObject picture = null;
    private final LayoutInflater layoutInflater;
    /**
     * Overwritten on every bind; click listeners use the captured memberProfileId instead, so a
     * later bind cannot change which profile an earlier card reports.
     */
    String profileId;
    String filterId;

    public NewCardAdapter (Context aContext){
        layoutInflater = LayoutInflater.from(aContext);
        context = aContext;
    }

    @Override
    public int getCount() {
        Log.e("c l size", String.valueOf(list.size()));
        return list.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a fresh inflation builds a ViewHolder; a recycled view already carries one as its
        // plain tag, so findViewById runs once per view.
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.new_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Font failures are ignored so the card still binds with default fonts.
        try {
            Fonty.setFonts((ViewGroup) convertView);
        }catch (Exception e){

        }

        convertView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final JSONObject member = getItem(position);
        profileId = member.optString("filterProfileID");
        filterId = member.optString("filterID");
        final String memberProfileId = profileId;

        // Keyed tags use string resource ids as keys, so they sit beside the untagged ViewHolder
        // without replacing it and let other code read the ids from the view.
        convertView.setTag(R.string.otherProfileId, profileId);
        convertView.setTag(R.string.filterId, filterId);

        // With dragging disabled, the panel only moves through the tap listener below.
        viewHolder.slidingUpPanelLayout.setTouchEnabled(false);

        // Collapsed panel shows 100dp; at density 2.0 that is 200 px.
        viewHolder.slidingUpPanelLayout.setPanelHeight(dpToPx(100));
        viewHolder.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only COLLAPSED and EXPANDED are toggled; a tap in any other state, such as
                // mid-slide, does nothing.
                if(viewHolder.slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
                    viewHolder.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }else if (viewHolder.slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                    viewHolder.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        viewHolder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getString throws JSONException when "name" is absent, which skips starting
                    // ReportActivity entirely.
                    Log.e("Reported", member.getString("name"));

                    Intent i = new Intent(context, ReportActivity.class);
                    i.putExtra("otherId", memberProfileId);
                    i.putExtra("hisName", member.getString("name"));
                    context.startActivity(i);

                } catch (JSONException e) {
                }
            }
        });

        try {
            // The flag is only requested when the key exists, and any load error leaves the
            // ImageView as it was.
            if (member.has("countryFlag")) {
                Picasso.get().load(member.getString("countryFlag"))
                        .into(viewHolder.flag);
            }
        }catch (Exception e){

        }

        viewHolder.slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,SlidingUpPanelLayout.PanelState newState) {
                Log.e("pr st",previousState.name());
                Log.e("ne st",newState.name());

                // ANCHORED is pushed straight back to COLLAPSED, so the panel settles in only two
                // states.
                if(newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                    Log.e("exp","exp");
                }else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
                    Log.e("colp","colp");
                }else if (newState.equals(SlidingUpPanelLayout.PanelState.ANCHORED)){
                    Log.e("St","ANCHORED");
                    viewHolder.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        try{
            // optString yields an empty string when the key is missing; if building the request
            // throws, the catch shows just the placeholder drawable.
            Picasso.get().load(member.optString("profilePicURL"))
                    .placeholder(R.drawable.placeholder_user)
                    .into(viewHolder.avatar);

        }catch (Exception e ){
            Picasso.get().load(R.drawable.placeholder_user)
                    .into(viewHolder.avatar);
        }

        try{
            // Produces "name - age", falling back to "No Name"; the age comes from
            // AndroidUtilities.calculateAge on the raw dob string.
            viewHolder.name.setText(member.optString("name", "No Name")+
                    " - "+String.valueOf(AndroidUtilities.calculateAge(member.optString("dob"))));
        }catch (Exception e){
        }

        try{
            viewHolder.aboutMe.setText(member.optString("aboutMe"));
        }catch (Exception e){
        }


        // otherDetails gets one labelled line per present field; summary gets bullets only for
        // country, religion, maritalStatus and bodyType, e.g. country "france" gives "• France ".
        // One try covers every field, so an exception keeps whatever text was built before it.
        String otherDetails = "";
        String summary = "";
        try {

            if (member.has("country")) {
                otherDetails = otherDetails + "From: " + StringUtils.capitalize(member.getString("country")) + "\n";
            }
            if (member.has("country")) {
                summary = summary + "\u2022 " + StringUtils.capitalize(member.getString("country")) + " ";
            }
            if (member.has("ethnicity")) {
                otherDetails = otherDetails + "Ethnicity: " + StringUtils.capitalize(member.getString("ethnicity")) + "\n";
            }
            if (member.has("religion")) {
                otherDetails = otherDetails + "Sect/Religion: " + StringUtils.capitalize(member.getString("religion")) + "\n";
            }
            if (member.has("religion")) {
                summary = summary + "\u2022 " + StringUtils.capitalize(member.getString("religion")) + " ";
            }
            if (member.has("dob")) {
                otherDetails = otherDetails + "Age: " + AndroidUtilities.calculateAge(member.getString("dob")) + "\n";
            }
            if (member.has("height")) {
                // Height gets a "cms" suffix with no space: "170" becomes "Height: 170cms".
                otherDetails = otherDetails + "Height: " + StringUtils.capitalize(member.getString("height")) + "cms\n";
            }
            if (member.has("maritalStatus")) {
                otherDetails = otherDetails + "Marital Status: " + StringUtils.capitalize(member.getString("maritalStatus")) + "\n";
            }
            if (member.has("maritalStatus")) {
                summary = summary + "\u2022 " + StringUtils.capitalize(member.getString("maritalStatus")) + " ";
            }
            if (member.has("complexion")) {
                otherDetails = otherDetails + "Body Complexion: " + StringUtils.capitalize(member.getString("complexion")) + "\n";
            }
            if (member.has("bodyType")) {
                otherDetails= otherDetails + "Body Type: " + StringUtils.capitalize(member.getString("bodyType")) + "\n";
            }
            if (member.has("bodyType")) {
                summary= summary + "\u2022 " + StringUtils.capitalize(member.getString("bodyType")) + " ";
            }
            if (member.has("prays")) {
                otherDetails = otherDetails + "Offers Prayer: " + StringUtils.capitalize(member.getString("prays")) + "\n";
            }
            if (member.has("foods")) {
                otherDetails = otherDetails + "Food Preference: " + StringUtils.capitalize(member.getString("foods")) + "\n";
            }
            if (member.has("drinks")) {
                otherDetails= otherDetails + "Drinks Alcohol: " + StringUtils.capitalize(member.getString("drinks")) + "\n";
            }

        }catch (Exception e){

        }
        // Both texts are set even when empty, replacing whatever a recycled view showed.
        viewHolder.summary.setText(summary);
        viewHolder.otherDetails.setText(otherDetails);



        // The on-behalf label is pinned to the bottom with a 100dp margin, matching the collapsed
        // panel height so it sits just above the panel.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = dpToPx(100);
        viewHolder.onBehalfOfCard.setLayoutParams(params);



        if(member.has("onbehalf")){
            try{
                // Any value containing "self" hides the label; otherwise "brother" shows "On
                // behalf of my Brother".
                if (member.getString("onbehalf").contains("self")){

                    viewHolder.onBehalfOfCard.setVisibility(View.GONE);

                }else {

                    viewHolder.onBehalfOfCard.setVisibility(View.VISIBLE);
                    viewHolder.onBehalfOfCard.setText("On behalf of my "+ StringUtils.capitalize(member.getString("onbehalf")));

                }
            }catch (Exception e){
            }
        }else {
            // Hidden explicitly so a recycled view does not keep the previous member's label.
            viewHolder.onBehalfOfCard.setVisibility(View.GONE);

        }

        // The picture count is the length of picture.album, e.g. 3 entries show "3". It is "0"
        // otherwise, also on a recycled view.
        viewHolder.numberOfPictures.setText("0");
        if (member.has("picture")){
            try {
                picture = member.getJSONObject("picture");
                if(picture != null && picture.has("album")) {
                    try {
                        album = picture.getJSONArray("album");
                        if(album != null && album.length() > 0){
                            viewHolder.numberOfPictures.setText(String.valueOf(album.length()));
                        }
                    }catch (Exception e){
                        viewHolder.numberOfPictures.setText("0");
                    }
                }
            }catch (Exception e){
            }
        }else {
            viewHolder.numberOfPictures.setText("0");
        }

        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public void remove(int position){
        list.remove(position);
    }

    public void removeAll(){
        list.clear();
    }

    public void addAll(List<JSONObject> jsonObjects) {
        list.addAll(jsonObjects);
    }

    public void add(JSONObject object) {
        // Inserts at the front rather than the end, shifting existing positions up by one.
        list.add(0, object);
    }

    public ArrayList<JSONObject> getAll() {
        // Returns the live backing list, so edits made through it change the adapter's data
        // directly.
        return list;
    }

    /**
     * Rounds dp times screen density, e.g. 100dp at density 1.5 gives 150 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().density));
    }

    /**
     * Holds child views looked up once per inflated card; the adapter stores it as the view's
     * plain tag.
     */
    private static class ViewHolder{
        ImageView avatar;
        ImageView flag;
        TextView name;
        TextView aboutMe;
        TextView otherDetails;
        TextView summary;
        ImageView report;
        ImageView ethFlag;
        TextView onBehalfOfCard;
        TextView tapToOpen;
        TextView numberOfPictures;
        RelativeLayout relativeLayout;
        SlidingUpPanelLayout slidingUpPanelLayout;

        ViewHolder(View view){
            name = view.findViewById(R.id.card_name);
            aboutMe = view.findViewById(R.id.card_about_me);
            otherDetails = view.findViewById(R.id.otherDetails);
            summary = view.findViewById(R.id.summaryText);
            avatar = view.findViewById(R.id.backgroundImage);
            relativeLayout = view.findViewById(R.id.slideCard);
            report = view.findViewById(R.id.reportCard);
            onBehalfOfCard = view.findViewById(R.id.onBehalfOfCard);
            tapToOpen = view.findViewById(R.id.tapToOpen);
            slidingUpPanelLayout = view.findViewById(R.id.sliding_layout);
            numberOfPictures = view.findViewById(R.id.numberOfPictures);
            flag = view.findViewById(R.id.flag);
        }
    }
}
