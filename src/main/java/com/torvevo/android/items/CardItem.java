/*
 * Builds one profile card view from a JSON object. getView inflates the card layout, reads the
 * profile fields, and fills in the name and age, about text, flag images, picture count, detail
 * text and summary text. It also wires a report tap, an album-preview tap and a panel hint. The
 * constructor stores the JSON object, and each getView call reads it again. getView overwrites
 * fields such as url, profileId, name and album on each call. The click listeners read those
 * fields only when tapped, so they see the values from the latest call.
 */
package com.torvevo.android.items;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marcinorlowski.fonty.Fonty;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvevo.android.R;
import com.torvevo.android.activities.PreviewImageActivity;
import com.torvevo.android.dialogActivities.ReportActivity;
import com.torvevo.android.utils.AndroidUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardItem extends BaseCardItem{
	private final String TAG  = "ImageCardItem";
	private String url;
	private String profileId;
	private String filterId;
	private String name;
	private String age;
	private String ethFlag, flag, label;
	
	/**
	 * Set only when the JSON has picture.album as an array, and kept across getView calls on this
	 * instance. The background tap opens the preview only while this is non-empty.
	 */
	JSONArray album = null;
	
	JSONObject picture = null;

	/**
	 * The JSON object must be non-null, since it is logged through toString before anything else.
	 */
	public CardItem( Context context, JSONObject jsonObject) {
		super(context);
		this.jsonObject = jsonObject;
		Log.e("Card details", jsonObject.toString());
	}
	JSONObject jsonObject;

	/**
	 * Inflates a new card layout on each call; convertView is returned only if inflation throws.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View v = convertView;

		try {
			v = View.inflate(mContext, R.layout.item_imagecard, null);			
			
			try {
				// Font setup failures are swallowed so the card still renders with default fonts.
				Fonty.setFonts((ViewGroup) v);
			}catch (Exception e){
				
			}

		} catch (Exception e){
			v = convertView;
		}

		// A final copy lets the anonymous listeners below reach the view.
		final View finalConvertView = v;

		// optString gives an empty string for a missing key, so url, the ids and name are ""
		// rather than null when absent.
		url  = jsonObject.optString("profilePicURL");
		profileId = jsonObject.optString("filterProfileID");
		filterId = jsonObject.optString("filterID");
		name = jsonObject.optString("name");
		String aboutMe = jsonObject.optString("aboutMe");
		age = String.valueOf(AndroidUtilities.calculateAge(jsonObject.optString("dob")));



		View slideupItem = finalConvertView.findViewById(R.id.slideupItem);

		// One try covers both flags, so a JSONException on the ethnicity flag also skips the
		// country flag.
		try {
			if (jsonObject.has("ethnicityFlag")) {
				ethFlag = jsonObject.getString("ethnicityFlag");
				Glide.with(mContext).load(ethFlag).into((ImageView) slideupItem.findViewById(R.id.ethFlag));
			}

			if (jsonObject.has("countryFlag")) {
				flag = jsonObject.getString("countryFlag");
				Glide.with(mContext).load(flag).into((ImageView) slideupItem.findViewById(R.id.flag));
			}
		}catch (JSONException je){
			je.printStackTrace();
		}

		if (jsonObject.has("picture")) {

			try {
				picture = jsonObject.getJSONObject("picture");
				if (picture!= null) {
					if (picture.has("album")) {
						try {
							album = picture.getJSONArray("album");
							// The count is shown only for a non-empty album; an empty album leaves
							// the count view as inflated.
							if (album != null && album.length() > 0) {
								((TextView) finalConvertView.findViewById(R.id.numberOfPictures)).setText(String.valueOf(album.length()));
							}
						} catch (JSONException e) {
							// When picture.album is not an array, the count reads "0" and album
							// keeps whatever it held before.
							e.printStackTrace();
							((TextView) finalConvertView.findViewById(R.id.numberOfPictures)).setText("0");
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		Log.e("TAGS", url + " " + profileId + " " + filterId + " " + name);
		Log.e("Flags", ethFlag + "     " + flag);

		// Stores the profile and filter ids on the view, keyed by string resource ids, so code
		// holding the view can tell which profile it shows.
		finalConvertView.setTag(R.string.otherProfileId, profileId);
		finalConvertView.setTag(R.string.filterId, filterId);

		// otherDetails gets one labelled line per present key, and summary gets a bullet for
		// country, religion, marital status and body type. For example,
		// {"country":"kenya","bodyType":"slim"} gives "From: Kenya\nBody Type: Slim\n" and "•
		// Kenya • Slim ".
		String otherDetails = "";
		String summary = "";

		// A single try wraps every field, so one JSONException stops the remaining lines but keeps
		// the text built so far.
		try {
			if (jsonObject.has("country"))
				otherDetails = otherDetails + "From: " + StringUtils.capitalize(jsonObject.getString("country")) + "\n";
			if (jsonObject.has("country"))
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("country")) + " ";
			if (jsonObject.has("ethnicity"))
				otherDetails = otherDetails + "Ethnicity: " + StringUtils.capitalize(jsonObject.getString("ethnicity")) + "\n";
			if (jsonObject.has("religion"))
				otherDetails = otherDetails + "Sect/Religion: " + StringUtils.capitalize(jsonObject.getString("religion")) + "\n";
			if (jsonObject.has("religion"))
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("religion")) + " ";
			if (jsonObject.has("dob"))
			otherDetails = otherDetails + "Age: " + AndroidUtilities.calculateAge(jsonObject.getString("dob")) + "\n";
			// For example, a height of "170" becomes "Height: 170cms".
			if (jsonObject.has("height"))
				otherDetails = otherDetails + "Height: " + StringUtils.capitalize(jsonObject.getString("height")) + "cms\n";
			if (jsonObject.has("maritalStatus"))
				otherDetails = otherDetails + "Marital Status: " + StringUtils.capitalize(jsonObject.getString("maritalStatus")) + "\n";
			if (jsonObject.has("maritalStatus"))
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("maritalStatus")) + " ";
			if (jsonObject.has("complexion"))
				otherDetails = otherDetails + "Body Complexion: " + StringUtils.capitalize(jsonObject.getString("complexion")) + "\n";
			if (jsonObject.has("bodyType"))
				otherDetails = otherDetails + "Body Type: " + StringUtils.capitalize(jsonObject.getString("bodyType")) + "\n";
			if (jsonObject.has("bodyType"))
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("bodyType")) + " ";
			if (jsonObject.has("prays"))
				otherDetails = otherDetails + "Offers Prayer: " + StringUtils.capitalize(jsonObject.getString("prays")) + "\n";
			if (jsonObject.has("foods"))
				otherDetails = otherDetails + "Food Preference: " + StringUtils.capitalize(jsonObject.getString("foods")) + "\n";
			if (jsonObject.has("drinks"))
				otherDetails = otherDetails + "Drinks Alcohol: " + StringUtils.capitalize(jsonObject.getString("drinks")) + "\n";
		}catch (JSONException e){
			e.printStackTrace();
		}
		

		((TextView) slideupItem.findViewById(R.id.card_name)).setText(name + " - " + age);

		((TextView) slideupItem.findViewById(R.id.card_about_me)).setText("About Me: " + aboutMe);
		// The report tap reads profileId and name when clicked, so it reports whatever the latest
		// getView stored.
		Glide.with(mContext).load(R.drawable.report)
				.into((ImageView) slideupItem.findViewById(R.id.reportCard));
		((ImageView) slideupItem.findViewById(R.id.reportCard)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("otherId", profileId);
				intent.putExtra("hisName", name);
				mContext.startActivity(intent);
			}
		});

		// Empty texts are replaced by placeholder messages instead of leaving the views blank.
		if (otherDetails.equals(""))
			((TextView) slideupItem.findViewById(R.id.otherDetails)).setText("No details available");
		else
			((TextView) slideupItem.findViewById(R.id.otherDetails)).setText(otherDetails);

		if (summary.equals(""))
			((TextView) slideupItem.findViewById(R.id.summaryText)).setText("No summary available");
		else
			((TextView) slideupItem.findViewById(R.id.summaryText)).setText(summary);


		ImageView backgroundImage = (ImageView)finalConvertView.findViewById(R.id.backgroundImage);
		backgroundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (album != null && album.length() > 0) {
					Intent intent = new Intent(mContext, PreviewImageActivity.class);
					intent.putExtra("album", album.toString());
					mContext.startActivity(intent);
				}

			}
		});
		// The placeholder image is loaded only if the Glide call itself throws.
		try {

			Glide.with(mContext).load(url)
                            .into(backgroundImage);	
			
		} catch (Exception e) {
			Glide.with(mContext).load(R.drawable.placeholder_user)
			.into((ImageView)finalConvertView.findViewById(R.id.backgroundImage));
		}

		// The line is hidden when the key is missing or its value contains "self". Otherwise a
		// value such as "sister" is shown as "On behalf of my Sister".
		if (jsonObject.has("onbehalf")){
			try {
				String onbehalf = jsonObject.getString("onbehalf");
				if (onbehalf.contains("self")){
					((TextView)finalConvertView.findViewById(R.id.onBehalfOfCard)).setVisibility(View.GONE);
				}else{
					((TextView)finalConvertView.findViewById(R.id.onBehalfOfCard)).setVisibility(View.VISIBLE);
					((TextView)finalConvertView.findViewById(R.id.onBehalfOfCard)).setText("On behalf of my " + StringUtils.capitalize(jsonObject.getString("onbehalf")));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			((TextView)finalConvertView.findViewById(R.id.onBehalfOfCard)).setVisibility(View.GONE);
		}

		// Only the EXPANDED and COLLAPSED states change the hint; any other state leaves its text
		// as it was.
		SlidingUpPanelLayout mLayout = (SlidingUpPanelLayout)finalConvertView.findViewById(R.id.sliding_layout);
		mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			
			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

				
				if(newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
					((TextView)finalConvertView.findViewById(R.id.tapToOpen)).setText("Tap to hide info.");
				}else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
					((TextView)finalConvertView.findViewById(R.id.tapToOpen)).setText("Tap for more info.");
				}
				
			}
			
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				
				
			}
		});
		
		return finalConvertView;
	}
	
	
	
}
