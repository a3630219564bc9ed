/*
 * RecyclerView holder for one profile card. The constructor looks up the child views once. bind
 * fills them from a profile JSON object and wires the album and report taps. onItemSwipePercentage
 * shows one of three overlay views, held statically by CardStack3Fragment, while the card is
 * dragged. getOtherDetails and getSummary turn the same JSON into a labelled detail text and a
 * bullet summary. Because holders are reused, bind resets the panel, picture count, album tap and
 * flag before applying the new object.
 */
package com.torvevo.android.items;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.PreviewImageActivity;
import com.torvevo.android.dialogActivities.ReportActivity;
import com.torvevo.android.fragments.CardStack3Fragment;
import com.torvevo.android.newCardsLib.OnItemSwipePercentageListener;
import com.torvevo.android.newCardsLib.touchelper.ItemTouchHelper;
import com.torvevo.android.utils.AndroidUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListItem extends RecyclerView.ViewHolder implements OnItemSwipePercentageListener {
	/**
	 * Used for resources and intents. The report tap casts it to AppCompatActivity; if that cast
	 * fails, the exception is caught and no report screen opens.
	 */
	Context context;

	SlidingUpPanelLayout slidingUpPanelLayout;
	TextView tapToOpen;
	ImageView report;
	TextView card_name;
	TextView aboutMe;
	TextView otherDetails;
	TextView summaryText;
	ImageView backgroundImage;
	TextView numberOfPictures;
	ImageView flag;
	TextView onBehalfOfCard;

	/**
	 * Request code for the report screen in card-stack mode; profile mode uses 123 instead, so the
	 * host activity can tell the two results apart.
	 */
	private int REQUEST_EXIT = 10;

	/**
	 * Chooses which JSON id is sent as otherId and which request code the report screen uses.
	 */
	boolean profileView = false;

	public ListItem(View itemView, Context context, boolean profileView) {
		super(itemView);
		this.context = context;

		numberOfPictures = (TextView) itemView.findViewById(R.id.numberOfPictures);
		card_name = (TextView) itemView.findViewById(R.id.card_name);
		backgroundImage = (ImageView) itemView.findViewById(R.id.backgroundImage);
		flag = (ImageView) itemView.findViewById(R.id.flag);
		slidingUpPanelLayout = (SlidingUpPanelLayout) itemView.findViewById(R.id.sliding_layout);
		this.tapToOpen = (TextView) itemView.findViewById(R.id.tapToOpen);
		this.report = (ImageView) itemView.findViewById(R.id.reportCard);
		this.aboutMe = (TextView) itemView.findViewById(R.id.card_about_me);
		this.otherDetails = (TextView) itemView.findViewById(R.id.otherDetails);
		this.summaryText = (TextView) itemView.findViewById(R.id.summaryText);
		this.onBehalfOfCard = (TextView)itemView.findViewById(R.id.onBehalfOfCard);
		this.profileView = profileView;
	}

	/**
	 * The name falls back to "No Name" when missing, and the age is always computed from dob, even
	 * when dob is absent.
	 */
	public void bind(final JSONObject jsonObject){
		Log.e("JSon", jsonObject.toString());
		try{
			card_name.setText(jsonObject.optString("name", "No Name") + " - " + String.valueOf(AndroidUtilities.calculateAge(jsonObject.optString("dob"))));
		} catch (Exception e){
		}
		try {
			aboutMe.setText(jsonObject.optString("aboutMe"));
		} catch (Exception e){
		}

		// Panel touch, height and state are reset on each bind, so a reused holder never starts
		// out expanded from its previous card.
		slidingUpPanelLayout.setTouchEnabled(true);
		slidingUpPanelLayout.setPanelHeight(dpToPx(100));
		slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

		// A reused holder starts with no count and no album tap; a non-empty album sets both.
		numberOfPictures.setText("0");
		backgroundImage.setOnClickListener(null);
		backgroundImage.setClickable(false);
		if (jsonObject.has("picture")) {
			try {
				final JSONObject picture = jsonObject.getJSONObject("picture");
				if (picture!= null) {
					if (picture.has("album")) {
						try {
							// The album is final so the tap listener sends this card's array, not
							// one from a later bind.
							final JSONArray album = picture.getJSONArray("album");
							if (album != null && album.length() > 0) {
								numberOfPictures.setText(String.valueOf(album.length()));
								backgroundImage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(context, PreviewImageActivity.class);
										intent.putExtra("album", album.toString());
										context.startActivity(intent);
									}
								});
							}
						} catch (Exception e) {
							numberOfPictures.setText("0");
						}
					}
				}
			} catch (Exception e) {
			}
		}else{
			numberOfPictures.setText("0");
		}


		// The placeholder shows while the image loads. The catch loads the placeholder when load
		// throws, for example when profilePicURL is missing: optString then gives "" and Picasso
		// rejects an empty path.
		try {
			Picasso.get().load(jsonObject.optString("profilePicURL"))
					.placeholder(R.drawable.placeholder_user).into(backgroundImage);
		}catch (Exception e){
			Picasso.get().load(R.drawable.placeholder_user).into(backgroundImage);
		}

		// EXPANDED and COLLAPSED swap the hint text, and ANCHORED is pushed back to COLLAPSED, so
		// the panel ends up either fully open or closed.
		slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				Log.e("pr st", previousState.name());
				Log.e("ne st", newState.name());
				if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
					tapToOpen.setText("Tap to close details");
					Log.e("exp", "exp");
				} else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
					Log.e("colp", "colp");
					tapToOpen.setText("Tap to open details");
				}else if (newState.equals(SlidingUpPanelLayout.PanelState.ANCHORED)){
					Log.e("St", "ANCHORED");
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}

			}
		});

		// The flag is cleared when the key is missing, so a reused holder does not keep the
		// previous card's flag.
		if (jsonObject.has("countryFlag")) {
			try {
				Picasso.get().load(jsonObject.getString("countryFlag")).into(flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			flag.setImageDrawable(null);
		}

		// Ids are read from the JSON at click time: "_id" in profile mode, "filterProfileID"
		// otherwise. If that key or "name" is missing, getString throws, the catch logs it, and
		// nothing is started. The result returns to the host activity with code 123 or
		// REQUEST_EXIT.
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					Log.e("Reported", jsonObject.getString("name"));
					Intent intent = new Intent(context, ReportActivity.class);
					if (profileView)
						intent.putExtra("otherId", jsonObject.getString("_id"));
					else
						intent.putExtra("otherId", jsonObject.getString("filterProfileID"));
					intent.putExtra("hisName", jsonObject.getString("name"));
					intent.putExtra("source", "main");
					if (profileView)
						((AppCompatActivity) context).startActivityForResult(intent, 123);
					else
					((AppCompatActivity) context).startActivityForResult(intent, REQUEST_EXIT);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		summaryText.setText(getSummary(jsonObject));
		otherDetails.setText(getOtherDetails(jsonObject));

		// Pins the on-behalf line to the bottom with a 100 dp margin, the same as the panel height
		// set above.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = dpToPx(100);
		onBehalfOfCard.setLayoutParams(params);


		// The line is hidden when the key is missing or its value contains "self". Otherwise the
		// raw value is shown uncapitalised, for example "On behalf of my sister".
		if (jsonObject.has("onbehalf")){
			try {
				String onbehalf = jsonObject.getString("onbehalf");
				if (onbehalf.contains("self")){
					onBehalfOfCard.setVisibility(View.GONE);
				}else{
					onBehalfOfCard.setVisibility(View.VISIBLE);
					onBehalfOfCard.setText("On behalf of my " + jsonObject.getString("onbehalf"));
				}

			} catch (Exception e) {
			}
		}else{
			onBehalfOfCard.setVisibility(View.GONE);
		}

	}

	/**
	 * Below 0.2 in magnitude, all three overlays are hidden. Above it, only the overlay for the
	 * swipe direction is shown, with alpha |v|+0.4 for left or right and |v|+0.6 for up. For
	 * example, v = -0.3 to the left gives 0.7, and 0.3 up gives 0.9. Any other direction over the
	 * threshold leaves the overlays unchanged. CardStack3Fragment's static views must already be
	 * set before a swipe arrives.
	 */
	@Override
	public void onItemSwipePercentage(double v, int swipe) {
		if(Math.abs(v) > 0.2) {
			Log.e("percent", String.valueOf(v));
			if (swipe == ItemTouchHelper.LEFT) {
				v = (Math.abs(v)+0.4);
				CardStack3Fragment.nopes.setVisibility(View.VISIBLE);
				CardStack3Fragment.nopes.setAlpha((float) Math.abs(v));
				CardStack3Fragment.salams.setVisibility(View.INVISIBLE);
				CardStack3Fragment.sSalams.setVisibility(View.INVISIBLE);
			} else if (swipe == ItemTouchHelper.RIGHT) {
				v = (Math.abs(v)+0.4);
				CardStack3Fragment.nopes.setVisibility(View.INVISIBLE);
				CardStack3Fragment.salams.setVisibility(View.VISIBLE);
				CardStack3Fragment.sSalams.setVisibility(View.INVISIBLE);
				CardStack3Fragment.salams.setAlpha((float) Math.abs(v));
			} else if (swipe == ItemTouchHelper.UP) {
				v = (Math.abs(v)+0.6);
				CardStack3Fragment.nopes.setVisibility(View.INVISIBLE);
				CardStack3Fragment.salams.setVisibility(View.INVISIBLE);
				CardStack3Fragment.sSalams.setVisibility(View.VISIBLE);
				CardStack3Fragment.sSalams.setAlpha((float) Math.abs(v));
			}
		}else{
			CardStack3Fragment.nopes.setVisibility(View.INVISIBLE);
			CardStack3Fragment.salams.setVisibility(View.INVISIBLE);
			CardStack3Fragment.sSalams.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rounds to the nearest pixel: 100 dp at density 2.75 gives 275 px.
	 */
	private int dpToPx(int dp){
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round((float)dp*density);
	}

	/**
	 * Each key has its own try, so a bad value drops only its line. Lines always follow this fixed
	 * order. With none of the keys present it returns "", which bind shows as an empty text.
	 */
	public String getOtherDetails(JSONObject jsonObject){
		String otherDetails  = "";
		if (jsonObject.has("country")) {
			try {
				otherDetails = otherDetails + "From: " + StringUtils.capitalize(jsonObject.getString("country")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (jsonObject.has("ethnicity")) {
			try {
				otherDetails = otherDetails + "Ethnicity: " + StringUtils.capitalize(jsonObject.getString("ethnicity")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("religion")) {
			try {
				otherDetails = otherDetails + "Sect/Religion: " + StringUtils.capitalize(jsonObject.getString("religion")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (jsonObject.has("dob")) {
			try {
				otherDetails = otherDetails + "Age: " + AndroidUtilities.calculateAge(jsonObject.getString("dob")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("height")) {
			try {
				// For example, a height of "170" becomes "Height: 170cms".
				otherDetails = otherDetails + "Height: " + StringUtils.capitalize(jsonObject.getString("height")) + "cms\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("maritalStatus")) {
			try {
				otherDetails = otherDetails + "Marital Status: " + StringUtils.capitalize(jsonObject.getString("maritalStatus")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("complexion")) {
			try {
				otherDetails = otherDetails + "Body Complexion: " + StringUtils.capitalize(jsonObject.getString("complexion")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("bodyType")) {
			try {
				otherDetails = otherDetails + "Body Type: " + StringUtils.capitalize(jsonObject.getString("bodyType")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("prays")) {
			try {
				otherDetails = otherDetails + "Offers Prayer: " + StringUtils.capitalize(jsonObject.getString("prays")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("foods")) {
			try {
				otherDetails = otherDetails + "Food Preference: " + StringUtils.capitalize(jsonObject.getString("foods")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("drinks")) {
			try {
				otherDetails = otherDetails + "Drinks Alcohol: " + StringUtils.capitalize(jsonObject.getString("drinks")) + "\n";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return  otherDetails;
	}

	/**
	 * Builds bullets for country, religion, marital status and body type, each capitalised and
	 * followed by a space. For example, {"country":"kenya","maritalStatus":"single"} gives "•
	 * Kenya • Single ". It returns "" when none of the keys are present.
	 */
	public String getSummary(JSONObject jsonObject){
		String summary = "";
		if (jsonObject.has("country")) {
			try {
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("country")) + " ";
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (jsonObject.has("religion")) {
			try {
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("religion")) + " ";
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (jsonObject.has("maritalStatus")) {
			try {
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("maritalStatus")) + " ";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (jsonObject.has("bodyType")) {
			try {
				summary = summary + "\u2022 " + StringUtils.capitalize(jsonObject.getString("bodyType")) + " ";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return summary;
	}
}
