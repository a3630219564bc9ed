/*
 * Drives the swipeable card screen. It gets location permission, sets up a fixed background map
 * and a location client, and uses the first location fix (or a permission denial or GPS-cancel
 * event) to ask for profile validation. onProfileValidated either sends the user to a
 * verification, registration or login screen, or registers the push token, starts the socket and
 * calls cardShow, which requests a search. Results come in as EventBus events and are loaded into
 * a RecyclerView card stack whose swipes and buttons send reactions through RESTApis; reaction,
 * boost, chat, report and notification results return as further bus events handled here. tempCard
 * and swipedCard carry the top and last-swiped card across these callbacks, and cardShow has to
 * run before cards arrive because it creates the adapter and reaction icons.
 */
package com.torvevo.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.ChatActivity;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.activities.LoginSplashActivity;
import com.torvevo.android.activities.RegisterationActivity;
import com.torvevo.android.activities.SearchFiltersActivity;
import com.torvevo.android.adapters.NewCardAdapter2;
import com.torvevo.android.data.Filters;
import com.torvevo.android.dialogActivities.NewMatchActivity;
import com.torvevo.android.dialogActivities.ProfileVerificationActivity;
import com.torvevo.android.dialogActivities.StoreItemActivity;
import com.torvevo.android.dialogActivities.SuperSalamActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.events.BoostResponse;
import com.torvevo.android.events.CardRecenter;
import com.torvevo.android.events.CardsReceived;
import com.torvevo.android.events.ChatCreated;
import com.torvevo.android.events.GPSCancel;
import com.torvevo.android.events.ProfileUpdated;
import com.torvevo.android.events.ProfileValidated;
import com.torvevo.android.events.ReactionResponse;
import com.torvevo.android.events.ReactionView;
import com.torvevo.android.events.ReportedFromHome;
import com.torvevo.android.events.TopProgressBarShowHide;
import com.torvevo.android.interfaces.LoginInterface;
import com.torvevo.android.interfaces.ProfileValidation;
import com.torvevo.android.models.Packages;
import com.torvevo.android.models.Profile;
import com.torvevo.android.models.User;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.newCardsLib.OnItemSwiped;
import com.torvevo.android.newCardsLib.SwipeableLayoutManager;
import com.torvevo.android.newCardsLib.SwipeableTouchHelperCallback;
import com.torvevo.android.newCardsLib.touchelper.ItemTouchHelper;
import com.torvevo.android.utils.AndroidUtilities;
import com.torvevo.android.utils.PrefsUtils;
import com.torvevo.android.utils.ProgressUtils;
import com.torvevo.android.utils.SocketUtils;
import com.torvevo.android.utils.ToastUtils;
import com.torvevo.android.views.CountDownTimerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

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
 * PermissionsDispatcher supplies the companion CardStack3FragmentPermissionsDispatcher, whose
 * initializeMapWithPermissionCheck and onRequestPermissionsResult route the location permission
 * outcome to initializeMap, showDeniedForLoc or showNeverAskForLoc. The fragment is also its own
 * profile-validation listener, Google API connection listener and location listener, so validation
 * results, client connection events and location fixes all arrive as methods on this class.
 */
@RuntimePermissions
public class CardStack3Fragment extends Fragment implements ProfileValidation.CustomProfileValidationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Reaction overlay icons on the card stack, public static so they can be reached by class name
     * from outside the fragment. Within this class they are only ever hidden: after each swipe, on
     * a recenter event and on every reaction response.
     */
    public static ImageView salams;
    public static ImageView sSalams;
    public static ImageView nopes;
    /**
     * Static dot badge bound to the home chat tab when a new-message notification arrives; it is
     * created once, then rebound on later notifications, so it outlives any single fragment
     * instance.
     */
    public static BadgeView badgeView;
    /**
     * Request code for the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code passed to startResolutionForResult when the location settings check needs the
     * user to change settings; the result goes to the host activity.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 100;
    private int REQUEST_EXIT = 10;
    /**
     * Whether the current package shows ads. Set in onProfileValidated; read when a card batch
     * arrives (to load an interstitial) and on every swipe (to show it). Any error reading the
     * package flag leaves it false.
     */
    boolean adverts = false;
    int swipeCount = 1;
    /**
     * The current top card, whose ids go out with reactions.
     */
    JSONObject tempCard = new JSONObject();
    /**
     * The card swiped last. When its reaction is refused it goes back on top of the stack and
     * becomes tempCard again.
     */
    JSONObject swipedCard = new JSONObject();
    String torveVoInterstitial = "ca-app-pub-0000000000000000/0000000000";
    ProfileValidation.CustomProfileValidationListener customProfileValidationListener;
    /**
     * Card stack adapter; null until cardShow creates it, and shared by the swipe callback, the
     * reaction handlers and setMenuVisibility.
     */
    NewCardAdapter2 newCardAdapter;

    CircleImageView profilePicture;
    ImageView search1;
    ImageView search2;
    LinearLayout reactionLayout;
    ToastUtils toastUtils;
    RecyclerView flingContainer;
    ItemTouchHelper itemTouchHelper;
    /**
     * Last non-empty card batch received; a null or empty batch leaves it unchanged.
     */
    JSONArray jsonArray;
    View root;
    User user;
    /**
     * Current package; decides the adverts flag, whether undo is allowed and the header image.
     */
    Packages packages;
    /**
     * Saved profile wrapper; read for _id, the picture URL, boostLeft and the enabled, reason and
     * blocked fields, and written with each location fix.
     */
    Profile profile;
    PrefsUtils prefs;
    Filters filters;
    MapView map;
    /**
     * Map handed over in onMapReady; null until then, and onLocationChanged moves its camera.
     */
    GoogleMap googleMapG;
    private GoogleApiClient googleApiClient;
    /**
     * Latest location, either the last known fix read in getMyLocation or the fix delivered to
     * onLocationChanged.
     */
    public Location location;
    RESTApis restApis;
    /**
     * Interstitial that gets a fresh ad request on each card batch when adverts is true and is
     * shown from the swipe callback.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Inflates the layout, builds the helpers bound to the host activity, shows the progress bar
     * and profile picture, then starts the permission-checked map setup that leads on to location,
     * validation and cards. It returns the view before any of that asynchronous work finishes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_card_stack_3, container, false);
        try {
            // When the activity was opened from a notification carrying message and filterID,
            // HomeActivity's sent flag is cleared so the next location fix in onLocationChanged
            // asks for validation again; onProfileValidated then acts on those extras. Any failure
            // reading the intent is ignored.
            if (getActivity().getIntent().hasExtra("message") && getActivity().getIntent().hasExtra("filterID")) {
                if (getActivity().getIntent().getBooleanExtra("notification", false)) {
                    HomeActivity.setSent(false);
                }
            }
        } catch (Exception ex) {
        }
        restApis = new RESTApis(getActivity());
        customProfileValidationListener = this;
        prefs = new PrefsUtils(getActivity());
        profile = new Profile(getActivity());
        filters = new Filters(getActivity());
        user = new User(getActivity());
        toastUtils = new ToastUtils(getActivity());

        packages = new Packages(getActivity());
        profilePicture = (CircleImageView) root.findViewById(R.id.profilePicture);
        // The profile picture container gets a hardware layer on API 23 and above and a software
        // layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout profilePicLayout = (RelativeLayout) root.findViewById(R.id.profilePicLayout);
            profilePicLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            RelativeLayout profilePicLayout = (RelativeLayout) root.findViewById(R.id.profilePicLayout);
            profilePicLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        try {
            // Picasso shows the bundled image while loading and on a load error; the catch covers
            // a profile without profilePicURL by loading the bundled image directly.
            Picasso.get().load(profile.getProfile().getString("profilePicURL")).placeholder(getResources().getDrawable(R.drawable.zafaf_large)).error(getResources().getDrawable(R.drawable.zafaf_large)).into(profilePicture);
        } catch (Exception ex) {
            Picasso.get().load(R.drawable.zafaf_large).placeholder(getResources().getDrawable(R.drawable.zafaf_large)).error(getResources().getDrawable(R.drawable.zafaf_large)).into(profilePicture);
            ex.printStackTrace();
        }
        // This fragment registers on the bus only in onStart, so the event reaches other
        // subscribers and the bar is also made visible directly a few lines below.
        EventBus.getDefault().post(new TopProgressBarShowHide(true, "card stack createview"));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(torveVoInterstitial);
        Button changeFilters = (Button) root.findViewById(R.id.changeFilters);
        // The change-filters button stays hidden until a search fails; OnCardsFailed reveals it.
        changeFilters.setVisibility(View.INVISIBLE);
        HomeActivity.progressBar.setVisibility(View.VISIBLE);
        map = (MapView) root.findViewById(R.id.mapView);
        // MapView needs the host lifecycle forwarded: onCreate here, then onResume, onPause,
        // onDestroy and onLowMemory in the matching overrides below.
        map.onCreate(savedInstanceState);
        try {
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        try {
            // Requests fine and coarse location when not yet granted; initializeMap runs once
            // permission is held, showDeniedForLoc on a denial. Exceptions from the request are
            // swallowed.
            CardStack3FragmentPermissionsDispatcher.initializeMapWithPermissionCheck(this, savedInstanceState);
        } catch (Exception e) {
        }
        return root;
    }

    /**
     * Runs after successful validation. It binds the search icons and reaction overlays, starts a
     * search, creates the adapter, shows any running boost and prepares the card RecyclerView. The
     * search icons are bound before searchFilter because it draws on them, and onCardsReceived
     * relies on the adapter and overlays created here.
     */
    public void cardShow() {
        search1 = (ImageView) root.findViewById(R.id.search1);
        search2 = (ImageView) root.findViewById(R.id.search2);
        searchFilter("card show after valid");
        newCardAdapter = new NewCardAdapter2(getActivity(), false);
        nopes = (ImageView) root.findViewById(R.id.nopes);
        salams = (ImageView) root.findViewById(R.id.salams);
        sSalams = (ImageView) root.findViewById(R.id.sSalams);


        try {
            nopes.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            salams.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            sSalams.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Passing 0 makes showBoostDialog fall back to the profile's boostLeft, so a boost
            // still running shows its remaining time; errors are ignored.
            showBoostDialog(0);
        } catch (Exception e) {
        }
        // Tapping the profile picture repeats the search.
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFilter("pic click");
            }
        });
        try {
            Picasso.get().load(profile.getProfile().getString("profilePicURL")).placeholder(getResources().getDrawable(R.drawable.zafaf_large)).error(getResources().getDrawable(R.drawable.zafaf_large)).into(profilePicture);
        } catch (Exception ex) {
            Picasso.get().load(R.drawable.zafaf_large).placeholder(getResources().getDrawable(R.drawable.zafaf_large)).error(getResources().getDrawable(R.drawable.zafaf_large)).into(profilePicture);
            ex.printStackTrace();
        }
        flingContainer = (RecyclerView) root.findViewById(R.id.frame);
        // Keeps up to 20 off-screen card views cached, more than the 10 cards the layout manager
        // set in onCardsReceived lays out.
        flingContainer.setItemViewCacheSize(20);
        flingContainer.setDrawingCacheEnabled(true);
        flingContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        reactionLayout = (LinearLayout) root.findViewById(R.id.reactionsLayout);


    }

    /**
     * Runs once location permission is held: connects the location client, then loads the map as a
     * static backdrop centred on the stored location.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void initializeMap(Bundle savedInstanceState) {
        try {
            setUpGClient();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                googleMapG = googleMap;
                try {
                    // The camera is centred on the saved location at zoom 15 before the permission
                    // check, so it moves even when that check returns early.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(profile.getLocLoc(), 15));
                    // Permission check the platform requires before touching the my-location
                    // settings; when neither permission is held the UI settings below stay at
                    // their defaults.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("mp", "return");
                        return;
                    }
                    // The location dot, its button and the gestures are switched off so the map
                    // only serves as a background; onLocationChanged moves the camera instead.
                    googleMap.setMyLocationEnabled(false);
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.getUiSettings().setZoomGesturesEnabled(false);
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the searching state and asks RESTApis.searchFilter for cards for this profile's _id;
     * the results are handled in onCardsReceived and OnCardsFailed. caller only goes to the log.
     * search1 and search2 must already be bound by cardShow. A profile without _id only logs the
     * JSONException after the searching state is already on screen.
     */
    private void searchFilter(String caller) {
        try {
            Log.e("search", caller);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextView searchStatus = (TextView) root.findViewById(R.id.searchStatus);
        searchStatus.setText("Searching people around you...");
        search1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search1true));
        search2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search2true));
        try {
            // A new RESTApis and Profile are built for each call, so the id is read from saved
            // state every time.
            new RESTApis(getActivity()).searchFilter(new Profile(getActivity()).getProfile().getString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole stack with a new batch. The old cards are cleared first, so a null or
     * empty batch just leaves an empty stack with no swipe setup. For a non-empty batch it copies
     * each JSON object (skipping entries that fail to parse), records the top card as tempCard,
     * attaches a swipe helper and layout manager, shows the reaction buttons and wires them.
     */
    @Subscribe
    public void onCardsReceived(CardsReceived cards) {
        Log.d("search", cards.cards.toString());
        try {
            flingContainer.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (adverts) {
            // A fresh ad request for each batch, so an ad can be loaded by the time the swipe
            // callback checks isLoaded.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        try {
            newCardAdapter.removeAll();
        } catch (Exception e) {
            Log.d("card rec ex", e.getLocalizedMessage());
        }
        if (cards.cards != null && cards.cards.length() > 0) {
            jsonArray = cards.cards;

            List<JSONObject> itemList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    itemList.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            newCardAdapter.addAll(itemList);
            try {
                // getTopItem gives the card that will be swiped first. If it fails, tempCard
                // becomes an empty object, so reaction calls find no ids and only log the
                // JSONException.
                tempCard = newCardAdapter.getTopItem();
                Log.d("temp card hold", tempCard.toString());
            } catch (Exception e) {
                e.printStackTrace();
                tempCard = new JSONObject();
            }
            SwipeableTouchHelperCallback swipeableTouchHelperCallBack = new SwipeableTouchHelperCallback(new OnItemSwiped() {
                // Runs for every swipe. It hides the overlays, may show the ad, moves tempCard
                // into swipedCard, drops the top item and reads the new top. When the stack is
                // empty afterwards, it shows the searching layout and starts a new search 4000 ms
                // later.
                @Override
                public void onItemSwiped() {
                    nopes.setVisibility(View.INVISIBLE);
                    salams.setVisibility(View.INVISIBLE);
                    sSalams.setVisibility(View.INVISIBLE);
                    // swipeCount starts at 1 and is checked before it is incremented, so with adverts on
                    // the interstitial shows on the 10th, 20th, 30th swipe and so on. It shows
                    // only if the ad loaded in time.
                    if (swipeCount % 10 == 0 && adverts) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }
                    }
                    swipeCount++;
                    // Kept so onReactionResponse can put this card back when its reaction is
                    // refused.
                    swipedCard = tempCard;
                    try {
                        newCardAdapter.removeTopItem();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    newCardAdapter.notifyDataSetChanged();
                    try {
                        // If this throws, tempCard keeps pointing at the card just swiped.
                        tempCard = newCardAdapter.getTopItem();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        Log.d("temp card hold", tempCard.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The count is taken after removeTopItem, so 0 means the last card was just
                    // swiped.
                    if (newCardAdapter.getItemCount() <= 0) {
                        LinearLayout reactionsLayout = (LinearLayout) root.findViewById(R.id.reactionsLayout);
                        reactionsLayout.setVisibility(View.INVISIBLE);

                        nopes.setVisibility(View.INVISIBLE);
                        salams.setVisibility(View.INVISIBLE);
                        sSalams.setVisibility(View.INVISIBLE);
                        EventBus.getDefault().post(new TopProgressBarShowHide(true, "before search filter"));
                        LinearLayout ll = (LinearLayout) root.findViewById(R.id.searchingLL);
                        ll.setVisibility(View.VISIBLE);
                        // The Handler is created on the UI thread, so the delayed search also runs
                        // there, 4 seconds after the stack empties.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchFilter("after stack empty");
                                    }
                                }, 4000);
                            }
                        });
                    }
                }

                // A left swipe sends reaction code 4 for tempCard's filterProfileID and filterID,
                // a right swipe sends 8 and an up swipe sends 1, each with this profile's _id. A
                // card missing either id only logs the JSONException and nothing is sent.
                @Override
                public void onItemSwipedLeft() {
                    Log.d("SWIPE", "LEFT");
                    try {
                        Log.d("left", tempCard.getString("filterProfileID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        new RESTApis(getActivity()).addReaction(new Profile(getActivity()).getProfile().getString("_id"), tempCard.getString("filterProfileID"), tempCard.getString("filterID"), 4);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemSwipedRight() {
                    Log.d("SWIPE", "RIGHT");
                    try {

                        new RESTApis(getActivity()).addReaction(new Profile(getActivity()).getProfile().getString("_id"), tempCard.getString("filterProfileID"), tempCard.getString("filterID"), 8);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The up swipe also shows its toast at once, before any server answer; a refusal
                // is dealt with later in onReactionResponse.
                @Override
                public void onItemSwipedUp() {
                    Log.d("SWIPE", "UP");
                    try {

                        new RESTApis(getActivity()).addReaction(new Profile(getActivity()).getProfile().getString("_id"), tempCard.getString("filterProfileID"), tempCard.getString("filterID"), 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    toastUtils.showToast("You have sent a Super Salam! Chat instantly.");
                }

                @Override
                public void onItemSwipedDown() {
                    Log.d("SWIPE", "DOWN");

                }

            }) {
                // Only left, right and up are allowed as swipe directions, matching the cross,
                // tick and star buttons below.
                @Override
                public int getAllowedSwipeDirectionsMovementFlags(RecyclerView.ViewHolder viewHolder) {
                    return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP;
                }
            };
            // A new ItemTouchHelper is attached to the RecyclerView for each non-empty batch.
            itemTouchHelper = new ItemTouchHelper(swipeableTouchHelperCallBack);
            itemTouchHelper.attachToRecyclerView(flingContainer);
            SwipeableLayoutManager swipeableLayoutManager = new SwipeableLayoutManager().setAngle(0)
                    .setAnimationDuratuion(10)
                    .setMaxShowCount(10)
                    .setScaleGap(0f)
                    .setTransYGap(0);
            flingContainer.setLayoutManager(swipeableLayoutManager);
            flingContainer.setAdapter(newCardAdapter);
            newCardAdapter.notifyDataSetChanged();
            Button changeFilters = (Button) root.findViewById(R.id.changeFilters);
            changeFilters.setVisibility(View.INVISIBLE);
            // With cards present, the reaction buttons show and the searching layout and
            // change-filters button are hidden.
            reactionLayout.setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout) root.findViewById(R.id.searchingLL);
            ll.setVisibility(View.INVISIBLE);
            ImageView cross = (ImageView) root.findViewById(R.id.cross);
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Swipes the view at adapter position 0, the top card, left as if by hand,
                        // so the same swipe callbacks send the reaction. Exceptions are only
                        // logged.
                        itemTouchHelper.swipe(flingContainer.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            ImageView star = (ImageView) root.findViewById(R.id.star);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        itemTouchHelper.swipe(flingContainer.findViewHolderForAdapterPosition(0), ItemTouchHelper.UP);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    toastUtils.showToast("You have sent a Super Salam! Chat instantly.");
                }
            });
            ImageView tick = (ImageView) root.findViewById(R.id.tick);
            tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        itemTouchHelper.swipe(flingContainer.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            ImageView undo = (ImageView) root.findViewById(R.id.undo);
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Undo is sent only when the current package's undos flag is true;
                        // otherwise a toast shows and the upgrade screen opens. A package without
                        // that key makes getBoolean throw, and nothing happens beyond the stack
                        // trace.
                        if (new Packages(getActivity()).getCurrentPackage().getBoolean("undos")) {
                            new RESTApis(getActivity()).undo(new Profile(getActivity()).getProfileId());
                        } else {
                            new ToastUtils(getActivity()).showToast("Undo your last move by upgrading to Zafaf Gold");
                            getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            ImageView boost = (ImageView) root.findViewById(R.id.boost);
            boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onProfileBoostedResponse handles the BoostResponse event that follows.
                    new RESTApis(getActivity()).boost(new Profile(getActivity()).getProfileId());
                }
            });
        }

    }

    /**
     * EventBus routes events by class, so every String posted to the default bus lands here, not
     * only search failures. It clears the stack, hides the cards and reaction buttons, and shows
     * the searching layout with the search icons switched off and a no-matches message. It also
     * reveals the change-filters button, which opens SearchFiltersActivity.
     */
    @Subscribe
    public void OnCardsFailed(String failed) {
        Log.d("Status cards", failed);
        try {
            flingContainer.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
        LinearLayout reactionsLayout = (LinearLayout) root.findViewById(R.id.reactionsLayout);
        reactionsLayout.setVisibility(View.INVISIBLE);
        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.CardViewbackground);
        layout.setBackgroundColor(getActivity().getResources().getColor(R.color.mdtp_white));
        try {
            newCardAdapter.removeAll();
            newCardAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final LinearLayout ll = (LinearLayout) root.findViewById(R.id.searchingLL);
        ll.setVisibility(View.VISIBLE);
        profilePicture.setVisibility(View.VISIBLE);
        search1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search1false));
        search2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search2false));
        TextView searchStatus = (TextView) root.findViewById(R.id.searchStatus);
        searchStatus.setText("There were no matches, click below to change your filter.");
        Button changeFilters = (Button) root.findViewById(R.id.changeFilters);
        changeFilters.setVisibility(View.VISIBLE);
        changeFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchFiltersActivity.class));
            }
        });

    }

    /**
     * Opens ChatActivity for a newly created chat, passing the chat id, the other side's id, and
     * the picture URL and name from the response's filter object. A missing filter or chat object
     * makes the optString call throw a NullPointerException, which the catch absorbs, so no chat
     * opens.
     */
    @Subscribe
    public void OnChatCreated(ChatCreated chatCreated) {
        Log.d("chat status", chatCreated.toString());
        ProgressUtils pgTest = new ProgressUtils(getActivity());
        pgTest.showIndeterminate("Creating Chat....");
        try {

            String message = chatCreated.response.optString("message");
            JSONObject filterJSON = chatCreated.response.optJSONObject("filter");
            JSONObject chatJSON = chatCreated.response.optJSONObject("chat");
            Intent intent = new Intent(getActivity(), ChatActivity.class);

            String url = filterJSON.optString("profilePicURL");
            String name = filterJSON.optString("name");
            String chatId = chatJSON.optString("chatId");
            Log.d("ChatId", chatId);
            // The other side's id is the chat id with this profile's id removed: for chat id
            // "A1B2" and own id "A1" it is "B2". String.replace removes every occurrence, wherever
            // it sits.
            String hisId = chatId.replace(new Profile(getActivity()).getProfileId(), "");
            Log.d("hisIdclick", hisId);
            intent.putExtra("chatId", chatId);
            intent.putExtra("hisId", hisId);
            intent.putExtra("url", url);
            intent.putExtra("hisName", name);
            getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pgTest.stopIndeterminate();
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws on a second register of the same subscriber, so the check guards
        // repeated onStart calls. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles the boost call by matching substrings of message, in this order, with the first
     * match acting. "Boosts Empty" turns the icon off and opens the store on the boost item.
     * "Profile Boosted" turns it on and shows a 30-minute countdown. "Already in use" turns it on
     * and shows the time left from the saved boostLeft. A profile object in the response is then
     * passed to the Profile constructor whatever the message was, even if the message handling
     * threw.
     */
    @Subscribe
    public void onProfileBoostedResponse(BoostResponse boostResponse) {
        Log.d("boost Response", boostResponse.boostResponse.toString());
        try {
            if (boostResponse.boostResponse.getString("message").contains("Boosts Empty")) {
                toastUtils.showToast("Boost your profile and get more matches by upgrading to Zafaf Gold");
                ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boostoff));
                Log.d("Here in", "Boosts empty");
                Intent i = new Intent(getActivity(), StoreItemActivity.class);
                i.putExtra("selectedStoreItem", "boost");
                getActivity().startActivity(i);
            } else if (boostResponse.boostResponse.getString("message").contains("Profile Boosted")) {
                ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boost));
                showBoostDialog(30);

            } else if (boostResponse.boostResponse.getString("message").contains("Already in use")) {
                ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boost));
                showBoostDialog(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (boostResponse.boostResponse.has("profile")) {
            try {
                new Profile(boostResponse.boostResponse.getJSONObject("profile"), getActivity());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Code 204 is handled as the daily limit, as its toast says. The swiped card is added back to
     * the adapter and becomes tempCard again, the overlays hide, a new search starts, and either
     * the store on the super salam item or the upgrade screen opens. Code 200 only hides the
     * overlays.
     */
    @Subscribe
    public void onReactionResponse(ReactionResponse reactionResponse) {
        Log.d("r r", reactionResponse.reaction + "   " + reactionResponse.code);
        // The super-salam checks come first because contains("salam") also matches "super-salam";
        // without that order the 200 salam branch would take super-salam responses too. The 204
        // salam branch uses equals, so it only matches plain "salam".
        if (reactionResponse.reaction.contains("super-salam") && reactionResponse.code == 204) {
            tempCard = swipedCard;
            Log.e("tempCardss", tempCard.toString());
            newCardAdapter.add(tempCard);
            newCardAdapter.notifyDataSetChanged();
            reactionLayout.setVisibility(View.VISIBLE);
            nopes.setVisibility(View.INVISIBLE);
            salams.setVisibility(View.INVISIBLE);
            sSalams.setVisibility(View.INVISIBLE);
            new ToastUtils(getActivity()).showToast("You have reached the daily limit. Please Upgrade!");
            try {
                searchFilter("204");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Intent i = new Intent(getActivity(), StoreItemActivity.class);
            i.putExtra("selectedStoreItem", "super salam");
            getActivity().startActivity(i);

        } else if (reactionResponse.reaction.equals("salam") && reactionResponse.code == 204) {
            new ToastUtils(getActivity()).showToast("You have reached the daily limit. Please Upgrade!");
            tempCard = swipedCard;
            newCardAdapter.add(tempCard);
            newCardAdapter.notifyDataSetChanged();
            reactionLayout.setVisibility(View.VISIBLE);
            nopes.setVisibility(View.INVISIBLE);
            salams.setVisibility(View.INVISIBLE);
            sSalams.setVisibility(View.INVISIBLE);
            try {
                searchFilter("204");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class));
        } else if (reactionResponse.reaction.contains("super-salam") && reactionResponse.code == 200) {
            nopes.setVisibility(View.INVISIBLE);
            salams.setVisibility(View.INVISIBLE);
            sSalams.setVisibility(View.INVISIBLE);
        } else if (reactionResponse.reaction.contains("salam") && reactionResponse.code == 200) {
            nopes.setVisibility(View.INVISIBLE);
            salams.setVisibility(View.INVISIBLE);
            sSalams.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards the lifecycle to the map and re-runs the search if filters changed while the screen
     * was away. Before cardShow has bound the search icons, searchFilter throws, and the catch
     * here only logs it.
     */
    @Override
    public void onResume() {
        super.onResume();
        map.onResume();

        try {
            refreshForFilters();
        } catch (Exception ex) {
            Log.d("excp", ex.getLocalizedMessage());
        }

    }

    /**
     * Reads the filtersUpdated preference (false when absent), clears it, then searches once. The
     * flag is reset before searching, so a later resume does not search again for the same change.
     */
    public void refreshForFilters() {
        Log.e("filtersUpdated", String.valueOf(prefs.getFromPrefsWithDefault("filtersUpdated", false)));
        if (prefs.getFromPrefsWithDefault("filtersUpdated", false).booleanValue()) {
            prefs.saveToPrefs("filtersUpdated", false);
            Log.e("here", "in ref filters");
            searchFilter("filters updated");
        }
    }

    /**
     * Sets the boost icon and, while a boost is running, shows a countdown dialog. A mins above 0
     * wins; otherwise the profile's boostLeft is used, or 0 if it is missing, so a negative mins
     * also falls back to boostLeft. For mins 30 the timer starts at 30 × 60 × 1000 = 1,800,000 ms.
     * With mins 0 and boostLeft 0 the icon turns off and no dialog appears.
     */
    public void showBoostDialog(int mins) {
        int boostLeft = 0;
        try {
            boostLeft = profile.getProfile().getInt("boostLeft");
            Log.d("boostleft", String.valueOf(boostLeft));
        } catch (Exception ex) {
        }
        mins = mins > 0 ? mins : boostLeft;
        if (mins == 0) {
            ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boostoff));
        } else {
            ((ImageView) root.findViewById(R.id.boost)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boost));
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.activity_dialog_boost_applied, null);
            final int finalBoost = mins;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CountDownTimerView timerView = (CountDownTimerView) dialogView.findViewById(R.id.boostTimer);
                    // Because of 1000L the last multiplication is done in long before the value
                    // reaches setTime.
                    timerView.setTime(finalBoost * 60 * 1000L);
                    timerView.setPrefixText("Boost Ends In");
                    timerView.setSuffixText("!!");
                    timerView.setOnTimerListener(new CountDownTimerView.TimerListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            timerView.setText("Boost Finished");
                        }
                    });
                    timerView.startCountDown();
                }
            });

            alertDialog.setView(dialogView);
            alertDialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            alertDialog.show();
            // The dialog closes after 3000 ms, whatever the countdown shows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                }
            }, 3000);
        }

    }

    /**
     * Shows or hides HomeActivity's shared progress bar according to the event; source only goes
     * to the log.
     */
    @Subscribe
    public void showHideProgress(TopProgressBarShowHide topProgressBarShowHide) {
        if (topProgressBarShowHide.show) {
            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.VISIBLE);
        } else {
            Log.e("TopProgressBarShowHide", topProgressBarShowHide.source + "    status:" + topProgressBarShowHide.show);
            HomeActivity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without location, validation is requested directly instead of waiting for a fix in
     * onLocationChanged, so the validation path still runs.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showDeniedForLoc() {
        restApis.checkProfile(this, "permdenied");
        new ToastUtils(getActivity()).showToast("Permission denied");
    }

    /**
     * Hands the outcome to the PermissionsDispatcher helper, which calls initializeMap,
     * showDeniedForLoc or showNeverAskForLoc depending on the grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CardStack3FragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Location requests start here: once the client connects, getMyLocation runs.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("GPS", "Connected");
        getMyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("GPS", "Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("GPS", "Failed");
    }

    /**
     * Saves each fix to the profile and recentres the map on it. Validation is requested only
     * while HomeActivity's sent flag is false, after which the flag is set, so later fixes do not
     * validate again until the flag is cleared, as onCreateView does for notification launches. A
     * null location is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {

        this.location = location;

        if (this.location != null) {

            Double lat = this.location.getLatitude();
            Double lng = this.location.getLongitude();

            Log.d("Latitude : ", String.valueOf(lat));
            Log.d("Longitude : ", String.valueOf(lng));
            try {
                profile.saveLocLoc(new LatLng(lat, lng));
                // googleMapG is null until onMapReady; the exception is logged, and by then the
                // location has already been saved.
                googleMapG.moveCamera(CameraUpdateFactory.newLatLngZoom(profile.getLocLoc(), 15));
            } catch (Exception e) {
                Log.d("map ex", e.getLocalizedMessage());
            }
            Log.e("location", "changed");
            if (!HomeActivity.getSent()) {
                restApis.checkProfile(this, "location changed");
                HomeActivity.setSent(true);
                Log.e("here in sent", "true");
            }


        }
    }

    /**
     * Builds a location-services client auto-managed by the host activity with client id 0, with
     * this fragment as connection and failure listener, then connects; onConnected continues with
     * getMyLocation. The host has to be an AppCompatActivity or the cast throws, and initializeMap
     * catches that.
     */
    private synchronized void setUpGClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage((AppCompatActivity) getActivity(), 0, this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Reads the last known location, asks for a single high-accuracy update delivered to
     * onLocationChanged, then checks whether the device settings satisfy that request. Nothing
     * happens when the client is null or not connected, or when neither location permission is
     * held.
     */
    private void getMyLocation() {
        try {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);


                    LocationRequest locationRequest = new LocationRequest();
                    // setNumUpdates(1) ends the request after the first fix, so each call leads to
                    // at most one onLocationChanged; the 1000 ms intervals only matter until then.
                    locationRequest.setNumUpdates(1);

                    locationRequest.setInterval(1000);
                    locationRequest.setFastestInterval(1000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);

                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            googleApiClient, locationRequest, this);

                    // The settings result arrives asynchronously. SUCCESS reads the last known
                    // location again, RESOLUTION_REQUIRED shows the system dialog through the
                    // activity, and SETTINGS_CHANGE_UNAVAILABLE is only logged.
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                    try {


                        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                            @Override
                            public void onResult(LocationSettingsResult locationSettingsResult) {
                                final Status status = locationSettingsResult.getStatus();
                                Log.e("locresstatus", status.getStatusMessage());
                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        try {
                                            Log.e("locres", "success");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                                && android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                            return;
                                        }
                                        location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        Log.e("locres", "res req");

                                        try {
                                            // The dialog's result goes to the host activity with
                                            // request code 100; a failed launch is only logged.
                                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS_GPS);
                                        } catch (IntentSender.SendIntentException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        Log.e("locres", "unavailable");
                                        break;
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    /**
     * The bus registration is dropped here rather than in onStop, so events keep arriving while
     * the fragment is stopped but not yet destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        map.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    /**
     * Validation success callback and the gate to the card screen. It sends the stored push token,
     * then fetches the current token, stores it and sends that too, and shows a review or blocked
     * notice. If the profile is not blocked and both selfie and SMS checks pass, it finishes setup
     * and shows cards; otherwise it opens ProfileVerificationActivity and closes the host. The
     * profileValidated argument is not used.
     */
    @Override
    public void onProfileValidated(String profileValidated) {
        try {
            FirebaseApp.initializeApp(getActivity());
        } catch (Exception e) {
            Log.e("firebase init in 3", e.getLocalizedMessage());
        }
        try {
            Log.e("profileId", profile.getProfileId());
            Log.e("fcmToken", String.valueOf((Object) prefs.getFromPrefs("fcmToken")));
            // Sends whatever token is already stored; the server's answer is only logged.
            new RESTApis(getActivity()).updateProfile("profileID", profile.getProfileId(), "fcmToken", prefs.getFromPrefs("fcmToken").toString(), new LoginInterface.CustomLoginListener() {
                @Override
                public void onLoginSuccess(String response) {
                    Log.e("fcm", response);
                }

                @Override
                public void onLoginFailed(String failed) {
                    Log.e("fcm", failed);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("fcm e cs3 1", ex.getLocalizedMessage());
        }
        try {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // The fresh token from Firebase replaces the stored one before it is sent.
            prefs.saveToPrefs("fcmToken", fcmToken);
            Log.e("profileId", profile.getProfileId());
            Log.e("fcmToken refreshed", fcmToken);
            new RESTApis(getActivity()).updateProfile("profileID", profile.getProfileId(), "fcmToken", prefs.getFromPrefs("fcmToken").toString(), new LoginInterface.CustomLoginListener() {
                @Override
                public void onLoginSuccess(String response) {
                    Log.e("fcm", response);
                }

                @Override
                public void onLoginFailed(String failed) {
                    Log.e("fcm", failed);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // A disabled profile without a rejection reason is still under review; the blocked check is skipped then
            if (!profile.getProfile().optBoolean("enabled", false) && profile.getProfile().getString("reason").contentEquals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("enabled", "false");
                        try {
                            toastUtils.showToast("Your selfie is under review, you can upload profile pictures once approved!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    if (profile.getProfile().getBoolean("blocked")) {
                        toastUtils.showToast("Your profile has been blocked by admin. Please reverify.");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // blocked is read with a false default here, so a profile without that key counts as not
        // blocked.
        if (!profile.getProfile().optBoolean("blocked", false) && user.isSelfieVerification() && user.isSmsVerification()) {
            // authenticated stays true until onProfileValidationFailed sets it back to false.
            prefs.saveToPrefs("authenticated", true);
            Bundle bundle1 = getActivity().getIntent().getExtras();
            if (bundle1 != null) {
                for (String key : bundle1.keySet()) {
                    Log.d("notificationKey:", key);
                }
            }
            // A notification launch is handled once: NotificationNotify acts on message and
            // filterID, then the three extras are removed so a later validation does not repeat
            // it.
            if (getActivity().getIntent().hasExtra("message") && getActivity().getIntent().hasExtra("filterID")) {
                if (getActivity().getIntent().getBooleanExtra("notification", false)) {
                    Log.d("notificationBundle", "");
                    NotificationNotify(getActivity().getIntent().getStringExtra("message"), getActivity().getIntent().getStringExtra("filterID"));
                    getActivity().getIntent().removeExtra("message");
                    getActivity().getIntent().removeExtra("filterID");
                    getActivity().getIntent().removeExtra("notification");
                }
            }
            try {
                Log.e("profileId", profile.getProfileId());
                Log.e("fcmToken", String.valueOf((Object) prefs.getFromPrefs("fcmToken")));
                // String.valueOf turns a missing stored token into the text "null" instead of
                // throwing.
                new RESTApis(getActivity()).updateProfile("profileID", profile.getProfileId(), "fcmToken", String.valueOf((Object) prefs.getFromPrefs("fcmToken")), new LoginInterface.CustomLoginListener() {
                    @Override
                    public void onLoginSuccess(String response) {
                        Log.e("fcm", response);
                    }

                    @Override
                    public void onLoginFailed(String failed) {
                        Log.e("fcm", failed);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("fcm e cs3 2", ex.getLocalizedMessage());
            }
            EventBus.getDefault().post(new ProfileValidated(true));

            new SocketUtils(getActivity()).initializeSocket();

            // cardShow creates the adapter and overlays that the card handlers use and starts the
            // first search.
            cardShow();
            try {
                Log.d("adv", String.valueOf(packages.getCurrentPackage().getBoolean("adverts")));
                // adverts is settled here, before any swipe can read it; any error reading the
                // package turns ads off.
                if (packages.getCurrentPackage().getBoolean("adverts")) {
                    adverts = true;
                } else {
                    adverts = false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                adverts = false;
            }
            try {
                // Loads the package image into the home header, or shows the default image when
                // the package has no packageImage.
                Picasso.get().load(packages.getCurrentPackage().getString("packageImage")).into(HomeActivity.zafaf);
            } catch (Exception ex) {
                HomeActivity.zafaf.setImageDrawable(getResources().getDrawable(R.drawable.zafaf_on));
            }
        } else if (!user.isSelfieVerification()) {
            // Missing selfie or SMS verification sends the user to the verification screen and
            // closes the host activity.
            Intent verification = new Intent(getActivity(), ProfileVerificationActivity.class);
            getActivity().startActivity(verification);
            getActivity().finish();
        } else if (!user.isSmsVerification()) {
            Intent verification = new Intent(getActivity(), ProfileVerificationActivity.class);
            getActivity().startActivity(verification);
            getActivity().finish();
        } else {
            // Reached only when both verifications pass but blocked is true. A disabled profile
            // with a non-empty rejection reason goes to verification, and otherwise the blocked
            // flag sends it there too.
            try {
                if (!profile.getProfile().optBoolean("enabled", false) && !(profile.getProfile().getString("reason").contentEquals(""))) {
                    Intent verification = new Intent(getActivity(), ProfileVerificationActivity.class);
                    getActivity().startActivity(verification);
                    getActivity().finish();
                } else {
                    try {
                        if (profile.getProfile().getBoolean("blocked")) {
                            Intent verification = new Intent(getActivity(), ProfileVerificationActivity.class);
                            getActivity().startActivity(verification);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Clears authenticated, then routes on the failure text. "401" wipes all preferences and
     * restarts at the login splash. Any text starting with "5", such as "503", counts as a network
     * error that only hides the progress bar. "404" opens registration for an incomplete profile.
     * Anything else goes to verification. Every branch except the network error finishes the host
     * activity.
     */
    @Override
    public void onProfileValidationFailed(final String failed) {
        prefs.saveToPrefs("authenticated", false);
        Log.d("Prof val", failed);
        if (failed.equals("401")) {

            toastUtils.showToast("Unauthorized. Please login again.");
            new PrefsUtils(getActivity()).deleteAll();
            Intent i = new Intent(getActivity(), LoginSplashActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the login splash
            // starts with no earlier screens behind it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            getActivity().finish();
        } else if (failed.startsWith("5")) {
            toastUtils.showToast("Network Error");
            EventBus.getDefault().post(new TopProgressBarShowHide(false, "validation failed"));
        } else if (failed.equals("404")) {
            toastUtils.showToast("Please complete your profile first.");
            Intent i = new Intent(getActivity(), RegisterationActivity.class);
            i.putExtra("type", "incomplete");
            i.putExtra("profileValidation", false);
            i.putExtra("delPro", true);
            startActivity(i);
            getActivity().finish();
        } else {
            getActivity().startActivity(new Intent(getActivity(), ProfileVerificationActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Acts on a notification by substring, checked in this order on the UI thread. "new super
     * salaam" opens SuperSalamActivity and "Its a match" opens NewMatchActivity, each only with a
     * non-empty filterId. "new message" binds the chat badge and shows a toast when message
     * notifications are on. Anything else, including the first two with an empty filterId, is
     * shown as a toast.
     */
    public void NotificationNotify(final String message, final String filterId) {
        Log.d("notificationNotify", message);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.contains("new super salaam") && !filterId.equals("")) {
                    Intent intent = new Intent(getActivity(), SuperSalamActivity.class);
                    intent.putExtra("filterId", filterId);
                    startActivity(intent);

                } else if (message.contains("Its a match") && !filterId.equals("")) {
                    Log.d("received match", "received match");
                    Intent intent = new Intent(getActivity(), NewMatchActivity.class);
                    intent.putExtra("otherId", filterId);
                    startActivity(intent);

                } else if (message.contains("new message") && profile.isMessages()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (badgeView == null) {
                                // The badge is created once with setBadgeCount(20); later
                                // notifications reuse the same static badge and only rebind it to
                                // the chat tab.
                                badgeView = BadgeFactory.createDot(getActivity()).setBadgeCount(20).bind(HomeActivity.chat);
                            } else {
                                badgeView.bind(HomeActivity.chat);
                            }
                            try {
                                toastUtils.showToast(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                toastUtils.showToast(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });

    }

    /**
     * Returns true only when Play services is available. A problem the user can fix shows the
     * system error dialog with request code 9000; any other problem logs and finishes the host
     * activity. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Zafaf", "This device is not supported by Google Play Services.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    /**
     * A true cardRecenter flag hides the three reaction overlays; a false one only logs the event
     * text.
     */
    @Subscribe
    public void onCardRecenter(CardRecenter cardRecenter) {
        Log.d("event", cardRecenter.event);
        if (cardRecenter.cardRecenter) {
            nopes.setVisibility(View.INVISIBLE);
            sSalams.setVisibility(View.INVISIBLE);
            salams.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * When the reported id matches the top card's filterProfileID, the top card is swiped left
     * through the normal swipe callbacks, which send the left reaction and advance the stack. Any
     * other id, or a top card without that field, leaves the stack unchanged.
     */
    @Subscribe
    public void onReportedFromHome(ReportedFromHome reportedFromHome) {
        Log.e("reported", "home");
        if (reportedFromHome.reportedFromHome) {
            try {
                Log.e("reported", reportedFromHome.reportedId);
                Log.e("reported", tempCard.getString("filterProfileID"));
                if (reportedFromHome.reportedId.equals(tempCard.getString("filterProfileID"))) {
                    itemTouchHelper.swipe(flingContainer.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT
                    );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Subscribe
    public void onProfileUpdated(ProfileUpdated profileUpdated) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Picasso.get().load(profile.getProfile().getString("profilePicURL"))
                            .placeholder(R.drawable.zafaf_large)
                            .into((CircleImageView) root.findViewById(R.id.profilePicture));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Picasso.get().load(R.drawable.zafaf_large)
                            .placeholder(R.drawable.zafaf_large)
                            .into((CircleImageView) root.findViewById(R.id.profilePicture));
                }
            }
        });
    }

    /**
     * A cancelled GPS prompt still asks for validation, as a permission denial does, so the flow
     * does not wait for a location fix.
     */
    @Subscribe
    public void onGPSCaqncel(GPSCancel gpsCancel) {
        if (gpsCancel.gpscanecl) {
            try {
                new RESTApis(getActivity()).checkProfile(this, "gpscancel");
            } catch (Exception e) {
                Log.e("onactFErr", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Called when the fragment becomes shown or hidden, for example inside a pager. On becoming
     * visible, the card adapter redraws once the RecyclerView has been bound, and the keyboard is
     * hidden.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && flingContainer != null) {
            Log.e("recycleV", "here");
            try {
                newCardAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e("recycle", ex.getLocalizedMessage());
            }
        }
        if (menuVisible && menuVisible) {
            try {
                Log.e("cardstack", "visible");
                AndroidUtilities.hideKeyboardFrom(getActivity(), root);
            } catch (Exception ex) {
                Log.e("cardstack", ex.getLocalizedMessage());
            }
        }
    }

    @Subscribe
    public void onReactionView(ReactionView reactionView) {

    }


    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showNeverAskForLoc() {
    }


}
