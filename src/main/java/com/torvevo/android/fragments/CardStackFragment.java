/*
 * Shows a swipeable stack of profile cards from a server search, sends each swipe to the server as
 * a reaction, and updates the screen from results that arrive as EventBus events while the
 * fragment is started. onCreateView sets up the views, an interstitial ad, the boost icon and a
 * map that needs location permission, then calls searchFilter to ask the server for cards.
 * onCardsReceived stores the returned JSON array, builds a new adapter and starts a HandlerThread
 * whose handler turns one page of JSON into CardItems and posts them back to the main handler to
 * be appended. onCardDismiss sends the reaction, removes the top card and runs the search again
 * once the stack is empty. The other handlers cover failed searches, chat creation, boosts,
 * reaction limits and the progress bar.
 */
package com.torvevo.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beyondsw.lib.widget.StackCardsView;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.SearchFiltersActivity;
import com.torvevo.android.adapters.CardAdapter;
import com.torvevo.android.data.Filters;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.events.BoostResponse;
import com.torvevo.android.events.CardsReceived;
import com.torvevo.android.events.ChatCreated;
import com.torvevo.android.events.ReactionResponse;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.items.BaseCardItem;
import com.torvevo.android.items.CardItem;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ProgressUtils;
import com.torvevo.android.views.CountDownTimerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation processor generates CardStackFragmentPermissionsDispatcher
 * from this class, which onCreateView and onRequestPermissionsResult call.
 */
@RuntimePermissions
public class CardStackFragment extends Fragment implements Handler.Callback, StackCardsView.OnCardSwipedListener, OnMapReadyCallback {

    /**
     * Both handlers use this fragment as their callback, so handleMessage tells them apart by
     * message code: this code is handled on the worker thread and the next one on the main thread.
     */
    static final private int MSG_START_LOAD_DATA = 0x1;
    static final private int MSG_DATA_LOAD_DONE = 0x2;
    /**
     * Added to the start index to get the last index loadData reads, inclusive.
     */
    static final private int PAGE_COUNT = 10;
    View root;
    String torveVo = "YOUR_ADMOB_APP_ID";
    /**
     * Ad unit id given to the interstitial in onCreateView.
     */
    String torveVoInterstitial = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    StackCardsView stackCardsView;
    private CardAdapter mAdapter;
    /**
     * Set in onCreateView from the package entry whose id matches the profile's type; it gates the
     * interstitial in onCardDismiss.
     */
    boolean adverts = false;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private Handler mMainHandler;
    /**
     * Volatile because the worker thread reads it in loadData while the main thread resets it
     * after each page is appended.
     */
    private volatile int mStartIndex;
    Filters filters;
    Profile profile;
    /**
     * Counts card dismissals, starting at 1.
     */
    int swipeCount = 1;
    ImageView search1, search2;
    CircleImageView profilePicture;
    PrefsUtils prefs;
    /**
     * Static, so it is shared by every instance; onMapReady fills it from the last known GPS fix.
     */
    public static Location location;
    /**
     * Used to read the last known location.
     */
    LocationManager locMan;
    private InterstitialAd mInterstitialAd;
    private GoogleMap map;
    /**
     * The latest non-empty card array from the server; the worker thread reads it in loadData.
     */
    JSONArray jsonArray;
    LatLng currentLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the parent container adds the view itself.
        root = inflater.inflate(R.layout.fragment_card_stack, container, false);
        try {
            // A failure while applying fonts is swallowed, so the layout is still returned.
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        filters = new Filters(getActivity());
        profile= new Profile(getActivity());

        // Loaded up front so it can be ready by the time onCardDismiss checks isLoaded.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(torveVoInterstitial);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        profilePicture = (CircleImageView) root.findViewById(R.id.profilePicture);
        search1 = (ImageView) root.findViewById(R.id.search1);
        search2 = (ImageView) root.findViewById(R.id.search2);
        prefs=new PrefsUtils(getActivity());
        // Runs only after root, search1 and search2 are set, because searchFilter writes to all
        // three.
        searchFilter();
        locMan=(LocationManager)getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        // With 0 minutes, the dialog shows only if the stored profile has a non-zero boostLeft;
        // otherwise the boost icon is switched off.
        showBoostDialog(0);
        // adverts are shown only if the user's package allows them
        ArrayList<JSONObject> packages= new Packages(getActivity()).getPackages();
        // Every package is checked, so if several entries match the profile type, the last one
        // decides; a JSON error on an entry sets adverts to false until a later match sets it
        // again.
        for(int i = 0;i<packages.size();i++){
            try {
                if(profile.getProfile().getString("type").equals(packages.get(i).getString("_id"))) {
                    if (packages.get(i).getBoolean("adverts") == true) {
                        adverts = true;
                    } else {
                        adverts = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                adverts = false;
            }
        }

        // Tapping the profile picture runs the card search again.
        profilePicture.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFilter();
            }
        }));

        // A missing URL key (JSONException) or a null profile (NullPointerException) both fall
        // back to the default drawable.
        try {
            Picasso.get()
                    .load(new Profile(getActivity()).getProfile().getString("profilePicURL"))
                    .placeholder(getResources().getDrawable(R.drawable.zafaf_large))
                    .error(getResources().getDrawable(R.drawable.zafaf_large))
                    .into(profilePicture);
        } catch (JSONException e) {
            Picasso.get()
                    .load(R.drawable.zafaf_large)
                    .placeholder(getResources().getDrawable(R.drawable.zafaf_large))
                    .error(getResources().getDrawable(R.drawable.zafaf_large))
                    .into(profilePicture);
            e.printStackTrace();
        }catch (NullPointerException e){
            //profile picture null, use default picture
            Picasso.get()
                    .load(R.drawable.zafaf_large)
                    .placeholder(getResources().getDrawable(R.drawable.zafaf_large))
                    .error(getResources().getDrawable(R.drawable.zafaf_large))
                    .into(profilePicture);
        }

        // Any error from the permission check is swallowed, so the view is still returned without
        // a map.
        try {
            // initialize map
            CardStackFragmentPermissionsDispatcher.initializeMapWithPermissionCheck(this);

        }catch (Throwable a){

        }
        return root;
    }

    /**
     * The generated dispatcher calls this only once both location permissions are granted; the map
     * fragment is dimmed to half opacity, and onMapReady runs when the map is ready.
     */
    @NeedsPermission({android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION})
    public void initializeMap(){
        Fragment child = getChildFragmentManager().findFragmentById(R.id.helloMap);
        child.getView().setAlpha((float) 0.5);
        MapFragment fragment = (MapFragment) child;
        fragment.getMapAsync(this);
    }

    /**
     * Direction codes match the buttons wired in onCardsReceived: 1 is the cross, 2 the tick, 4
     * the star. Any other direction also takes the default branch and is sent to the server as it
     * is.
     */
    @Override
    public void onCardDismiss(View view, int direction) {
        Log.e("start index", String.valueOf(mStartIndex));
        Log.e("Dismissed TAG1", view.getTag(R.string.otherProfileId).toString());
        Log.e("Dismissed TAG2", view.getTag(R.string.filterId).toString());
        Log.e("Val of swipeCount",String.valueOf(swipeCount));

        // swipeCount starts at 1 and is checked before it is incremented, so the interstitial is offered
        // on the 10th, 20th, 30th dismissal and so on, and only when the user's package allows
        // adverts.
        if (swipeCount%10 == 0 && adverts == true) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
        swipeCount++;

        // A reaction is sent only while the adapter still holds cards; the view tags give the
        // other profile's id and the filter id.
        if(mAdapter.getCount()>0) {
            reactionView.setAlpha((float) 0.0);
            switch (direction) {
                // All three branches make the same addReaction call and differ only in the
                // direction value passed.
                case 1:
                    //noped.
                    try {
                        new RESTApis(getActivity()).addReaction(new Profile(getActivity()).getProfile().getString("_id"), view.getTag(R.string.otherProfileId).toString(), view.getTag(R.string.filterId).toString(), direction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    //Liked.
                    try {
                        new RESTApis(getActivity()).addReaction(new Profile(getActivity()).getProfile().getString("_id"), view.getTag(R.string.otherProfileId).toString(), view.getTag(R.string.filterId).toString(), direction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    //Super liked.
                default:
                    try {
                        new RESTApis(getActivity()).addReaction(new Profile(getActivity()).getProfile().getString("_id"), view.getTag(R.string.otherProfileId).toString(), view.getTag(R.string.filterId).toString(), direction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


            }
        }
        else{
            ((LinearLayout)root.findViewById(R.id.reactionsLayout)).setVisibility(View.INVISIBLE);
            reactionView.setAlpha((float) 0.0);
        }
        // The dismissed card is assumed to be adapter item 0, the top of the stack.
        mAdapter.remove(0);
        mAdapter.notifyDataSetChanged();
        // When the last card is gone, the reaction controls are hidden and a new search starts
        // after 1000 ms.
        if (mAdapter.getCount() <= 0) {
            ((LinearLayout)root.findViewById(R.id.reactionsLayout)).setVisibility(View.INVISIBLE);
            reactionView.setAlpha((float) 0.0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchFilter();
                }
            },1000);
        }
    }

    /**
     * Assigned in onCardsReceived, so it is set before any card exists to scroll or dismiss.
     */
    FrameLayout reactionView;
    @Override
    public void onCardScrolled(View view, float progress, int direction) {
        Log.e("TAG1", view.getTag(R.string.otherProfileId).toString());
        Log.e("TAG2", view.getTag(R.string.filterId).toString());
        if (progress > 0.0f) {
            Log.e("Card progress", String.valueOf(progress));
            switch (direction) {
                case 1:
                    reactionView.setAlpha(progress);
                    reactionView.setBackground(getResources().getDrawable(R.drawable.nope));
                    Log.e("Card direction", String.valueOf(direction));
                    break;
                case 2:
                    reactionView.setBackground(getResources().getDrawable(R.drawable.salam));
                    reactionView.setAlpha(progress);
                    Log.e("Card direction", String.valueOf(direction));
                    break;
                case 4:
                    reactionView.setBackground(getResources().getDrawable(R.drawable.supersalam));
                    reactionView.setAlpha(progress);
                    Log.e("Card direction", String.valueOf(direction));
                    break;
            }
        }
    }

    /**
     * Stops the worker thread and drops pending messages so that no page is delivered to a
     * destroyed view; mMainHandler is set whenever mWorkHandler is, since both are created
     * together in onCardsReceived.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (stackCardsView != null) {
            stackCardsView.removeOnCardSwipedListener(this);
        }

        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        if (mWorkHandler != null) {
            mWorkHandler.removeMessages(MSG_START_LOAD_DATA);
            mMainHandler.removeMessages(MSG_DATA_LOAD_DONE);
        }
        mStartIndex = 0;
    }

    /**
     * On the worker thread, loads one page from mStartIndex and passes it, possibly null, to the
     * main handler; on the main thread, appends that list and resets the index to 0.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_LOAD_DATA: {
                // Stays null if parsing fails, and the null list is still sent on to the main
                // handler.
                List<BaseCardItem> cards = null;
                try {
                    cards = loadData(mStartIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMainHandler.obtainMessage(MSG_DATA_LOAD_DONE, cards).sendToTarget();
                break;
            }
            case MSG_DATA_LOAD_DONE: {
                List<BaseCardItem> list = (List<BaseCardItem>) msg.obj;
                mAdapter.appendItems(list);
                mStartIndex = 0;
                break;
            }
        }
        return true;
    }

    /**
     * Builds CardItems for indices startIndex through endIndex inclusive. With start 0 and 25
     * cards, endIndex = min(0+10, 24) = 10, so 11 cards are built; with 5 cards, endIndex is 4 and
     * all 5 are built. It returns null when startIndex is at or past the array's end.
     */
    private List<BaseCardItem> loadData(int startIndex) throws JSONException {
        if (startIndex < jsonArray.length()) {
            int endIndex = Math.min(mStartIndex + PAGE_COUNT, jsonArray.length() - 1);
            List<BaseCardItem> items = new ArrayList<>(endIndex - startIndex + 1);
            for (int i = startIndex; i <= endIndex; ++i) {
                Log.e("JSON", jsonArray.get(i).toString());
                JSONObject jsonObject = ((JSONObject) jsonArray.get(i));
                CardItem item = new CardItem(getActivity(), jsonObject);
                item.dismissDir = 7;
                item.fastDismissAllowed = true;
                items.add(item);
            }
            return items;
        }

        return null;
    }

    /**
     * Puts the screen into its searching state and sends a search request for the current profile
     * id; if the id can't be read, the request is skipped but the searching state stays.
     */
    private void searchFilter()
    {
        ((TextView)root.findViewById(R.id.searchStatus)).setText("Searching people around you...");
        search1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search1true));
        search2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search2true));
        try {
            new RESTApis(getActivity()).searchFilter(new Profile(getActivity()).getProfile().getString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    /**
     * A null or empty array is ignored, which leaves the searching state on screen. Any other
     * array replaces the adapter, so cards from an earlier result are dropped.
     */
    @Subscribe
    public void onCardsReceived(CardsReceived cardsReceived) {

        Log.e("ABC2", String.valueOf(cardsReceived.cards));
        if (cardsReceived.cards != null && cardsReceived.cards.length() > 0) {
            jsonArray = cardsReceived.cards;
            stackCardsView = (StackCardsView) root.findViewById(R.id.cards);
            stackCardsView.addOnCardSwipedListener(this);

            mAdapter = new CardAdapter(getActivity());
            stackCardsView.setAdapter(mAdapter);

            // initialize thread handlers
            mMainHandler = new Handler(this);
            // Each non-empty result creates a new worker thread, handlers and adapter, then queues
            // the first page load. The last result's worker thread ends first.
            if (mWorkThread != null) {
                mWorkThread.quit();
            }
            mWorkThread = new HandlerThread("data_loader");
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper(), this);
            // The first page starts at mStartIndex, which is 0 after each append and after
            // onDestroyView.
            mWorkHandler.obtainMessage(MSG_START_LOAD_DATA).sendToTarget();

            // Needed before any swipe, because onCardScrolled and onCardDismiss write to it.
            reactionView = (FrameLayout) root.findViewById(R.id.reaction);
            ((Button) root.findViewById(R.id.changeFilters)).setVisibility(View.INVISIBLE);
            ((LinearLayout)root.findViewById(R.id.reactionsLayout)).setVisibility(View.VISIBLE);
            ((ImageView) root.findViewById(R.id.cross)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each button dismisses the top card with the same direction code a swipe
                    // uses: 1 here, 4 for the star, 2 for the tick.
                    stackCardsView.removeCover(1);
                }
            });

            ((ImageView) root.findViewById(R.id.star)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stackCardsView.removeCover(4);
                }
            });

            ((ImageView) root.findViewById(R.id.tick)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stackCardsView.removeCover(2);
                }
            });
            ((ImageView) root.findViewById(R.id.undo)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //check account type
                    if (!(profile.getAccountType().contains("Gold")||profile.getAccountType().contains("Diamond"))) {
                        Toast.makeText(getActivity(), "Please Upgrade", Toast.LENGTH_SHORT).show();
                        getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class));
                        return;
                    }

                    new RESTApis(getActivity()).undo(new Profile(getActivity()).getProfileId());

                }
            });
            ((ImageView) root.findViewById(R.id.boost)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends a boost request for the current profile id.
                    new RESTApis(getActivity()).boost(new Profile(getActivity()).getProfileId());

                }
            });

        }
    }

    /**
     * Subscribes to every String posted on the default bus. It shows the no-match state and makes
     * the change-filters button open the filter screen.
     */
    @Subscribe
    public void OnCardsFailed(String message)
    {
        Log.e("Status cards", "Failed");

        ((LinearLayout)root.findViewById(R.id.reactionsLayout)).setVisibility(View.INVISIBLE);
        ((RelativeLayout)root.findViewById(R.id.CardViewbackground)).setBackgroundColor(getActivity().getResources().getColor(R.color.mdtp_white));
        profilePicture.setVisibility(View.VISIBLE);
        search1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search1false));
        search2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search2false));
        ((TextView)root.findViewById(R.id.searchStatus)).setText("There were no matches, click below to change your filter.");
        ((Button) root.findViewById(R.id.changeFilters)).setVisibility(View.VISIBLE);
        ((Button) root.findViewById(R.id.changeFilters)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SearchFiltersActivity.class));
            }
        });
    }

    /**
     * Shows a progress indicator, opens a chat with the other user's id, name and picture, then
     * hides the indicator as soon as the activity is started or JSON parsing fails.
     */
    @Subscribe
    public void OnChatCreated(ChatCreated chatter)
    {
        Log.e("chat status", chatter.toString());
        ProgressUtils utils = new ProgressUtils(getActivity());
        utils.showIndeterminate("Creating Chat....");

        try {
            String message = chatter.response.optString("message");
            JSONObject filter = chatter.response.getJSONObject("filter");
            JSONObject chat = chatter.response.getJSONObject("chat");

            Intent i = new Intent(getActivity(), ChatActivity.class);
            String url = filter.getString("profilePicURL");
            String hisName = filter.getString("name");
            String cID = chat.getString("chatId");
            Log.e("ChatId", cID);
            // The other user's id is the chat id with this profile's id removed; for a chat id
            // made of this profile's id followed by the other id, only the other id is left.
            String hisId = cID.replace(new Profile(getActivity()).getProfileId(), "");
            Log.e("hisIdclick", hisId);
            i.putExtra("chatId", cID);
            i.putExtra("hisId", hisId);
            i.putExtra("url", url);
            i.putExtra("hisName", hisName);
            getActivity().startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        utils.stopIndeterminate();
    }



    /**
     * Handlers receive events only between onStart and onStop, which keeps their uses of root and
     * getActivity() inside that window.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register ourselves so that we can use the bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The message text is matched in order: "Boosts Empty" turns the icon off and opens the
     * upgrade screen, "Profile Boosted" shows a 30-minute countdown, and "Already in use" shows
     * the stored boostLeft. Any error in this block is only logged.
     */
    @Subscribe
    public void onProfileBoostedResponse(BoostResponse response) {
        Log.e("boost Response", response.boostResponse.toString());
        try {
            if(response.boostResponse.getString("message").contains("Boosts Empty"))
            {
                //reset boost button drawable.
                ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boostoff));
                Log.e("Here in", "Boosts empty");
                //intent to upgrade activity
                getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class));

            }
            else if(response.boostResponse.getString("message").contains("Profile Boosted"))
            {
                //Set boost drawable
                ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boost));
                showBoostDialog(30);

            }
            else if(response.boostResponse.getString("message").contains("Already in use"))
            {
                ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boost));
                showBoostDialog(0);

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(response.boostResponse.has("profile"))
        {
            try {
                // Any Throwable while building a Profile from the returned "profile" object is
                // only logged.
                Profile profile = new Profile(response.boostResponse.getJSONObject("profile"), getActivity());

            }
            catch (Throwable a)
            {
                a.printStackTrace();
            }

        }
    }

    /**
     * A 204 code means the daily limit was hit. For reaction "salam", the snackbar reads "Daily
     * Salam limit reached."; a super-salam reaction also opens the upgrade screen, and an exact
     * "salam" match also shows a toast.
     */
    @Subscribe
    public void onReactionResponse(ReactionResponse reactionResponse){
        Log.e("r r", reactionResponse.reaction+"   "+reactionResponse.code);
        if(reactionResponse.code==204){
            // The snackbar is posted to the UI thread because the handler runs on whichever thread
            // posted the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SnackBar.Builder(getActivity())
                    .withMessage("Daily " + StringUtils.capitalize(reactionResponse.reaction) + " limit reached.")
                    .withStyle(SnackBar.Style.INFO).withDuration((short)3500).show();
                }
            });
        }


        if(reactionResponse.reaction.contains("super-salam") && reactionResponse.code==204){
            getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class));
        }else if(reactionResponse.reaction.equals("salam") && reactionResponse.code==204){
            Toast.makeText(getActivity(), "Please Upgrade", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks on every resume whether the filters were changed elsewhere; any error is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            refreshForFilters();
        }catch (Throwable a){
        }

    }


    /**
     * The flag is reset before searching, so each filter change triggers only one new search.
     */
    public void refreshForFilters(){
        Log.e("filtersUpdated", String.valueOf(prefs.getFromPrefsWithDefault("filtersUpdated", false)));

        Boolean val=prefs.getFromPrefsWithDefault("filtersUpdated", false);
        if(val){
            //if filters have been updated, call for new cards.
            prefs.saveToPrefs("filtersUpdated", false);
            searchFilter();
        }
    }


    
    /**
     * A positive minutes value overrides the stored boostLeft, and the result is treated as
     * minutes. With 30, the timer gets 30 × 1000 × 60 = 1,800,000 ms. The dialog closes after 3
     * seconds whether or not the countdown has finished, and a zero result only turns the boost
     * icon off.
     */
    public void showBoostDialog(int minutes) {
        int boostLeft = 0;
        try {
            // Any error reading the profile leaves boostLeft at 0.
            boostLeft = profile.getProfile().getInt("boostLeft");
            Log.e("boostleft", String.valueOf(boostLeft));
        } catch (Exception e) {

        }

        if (minutes > 0)
            boostLeft = minutes;

        if (boostLeft == 0) {
            ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boostoff));
        } else {
            ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boost));
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View boostView = inflater.inflate(R.layout.activity_dialog_boost_applied, null);
            final int finalBoost = boostLeft;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    final CountDownTimerView timerView = (CountDownTimerView) boostView.findViewById(R.id.boostTimer);
                    timerView.setTime(finalBoost * 1000L * 60);
                    timerView.setPrefixText("Boost Ends In");
                    timerView.setSuffixText("!!");
                    timerView.setOnTimerListener(new CountDownTimerView.TimerListener() {
                        @Override
                        public void onFinish() {
                            timerView.setText("Boost Finished");
                        }
                        @Override
                        public void onTick(long time) {
                        }
                    });
                    timerView.startCountDown();
                }
            });

            alertDialog.setView(boostView);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    alertDialog.dismiss();
                }
            }, 3000);
        }
    }


    /**
     * Toggles the progress bar held statically by HomeActivity.
     */
    @Subscribe
    public void showHideProgress(TopProgressBarShowHide m){
        if(m.show){
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
        }else{
            HomeActivity.progressBar.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Returns without positioning the map when neither location permission is granted. Otherwise
     * it centres at zoom 13 with all gestures turned off.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("mp","return");
            return;
        }



        Double lat,lng;
        // The profile's location array gives the latitude at index 0 and the longitude at index 1.
        // If that fails, the last GPS fix read just before is used, and if that also fails, fixed
        // coordinates of 30.0, 30.0.
        try {
            location=locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            JSONArray array = profile.getLocation();
            lat = array.getDouble(0);
            lng = array.getDouble(1);
        }catch (Throwable t){
            try{
                lat = location.getLatitude();
                lng = location.getLongitude();
            }catch (Exception e){
                lat = 30.0;
                lng = 30.0;
            }
        }
        LatLng sydney=new LatLng(lat,lng);
        Log.e("sydney", String.valueOf(sydney));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));
        map.setMyLocationEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Called by the generated dispatcher when the location request is denied.
     */
    @OnPermissionDenied({android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION})
    void showDeniedForLoc(){
        Toast.makeText(getActivity(),"Permission denied", Toast.LENGTH_SHORT).show();
    }
    /**
     * Called by the generated dispatcher when the user has chosen not to be asked again.
     */
    @OnNeverAskAgain({android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION})
    void showNeverAskForLoc(){
        Toast.makeText(getActivity(),"Never Ask", Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards the result to the generated dispatcher, which then calls initializeMap or one of
     * the two denial handlers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CardStackFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
