/*
 * Lets the user mark one point on a Google map and save it under a name. The MapView is driven by
 * hand: each lifecycle callback of the activity is forwarded to it. The GoogleMap itself only
 * arrives later in onMapReady, which is where the tap listener is installed. Taps fill the shared
 * field picked and redraw a single marker. savePlace reads picked and the typed name, writes both
 * stores and closes the screen, or shows a toast and stays open.
 */
package com.torvevo.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.marcinorlowski.fonty.Fonty;
import com.torvevo.android.R;
import com.torvevo.android.data.Filters;
import com.torvevo.android.data.SearchedLocations;
import com.torvevo.android.models.Profile;
import com.torvevo.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Picks a search location on the map: a tap chooses the place, the user names it, and Save keeps
 * it in SearchedLocations (name -> [lng, lat]) and makes it the filters' city and coordinates.
 * SearchFiltersActivity lists and selects it when it resumes.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    MapView mapView;
    /**
     * Null until the first tap on the map; savePlace refuses to save while it is null.
     */
    LatLng picked;
    EditText placeName;
    TextView pickedPlace;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_maps);
        try {
            Fonty.setFonts(this);
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        placeName = (EditText) findViewById(R.id.placeName);
        pickedPlace = (TextView) findViewById(R.id.pickedPlace);
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView gets the saved state before getMapAsync, since the Maps SDK needs onCreate
        // forwarded first.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        findViewById(R.id.savePlace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlace();
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Starts over the user's last known location, when there is one.
        try {
            // A point of exactly 0.0, 0.0 counts as no known location, so the camera stays on the
            // map's default view; a location of 51.5, -0.12 centers there at zoom 10.
            LatLng here = new Profile(this).getLocLoc();
            if (here.latitude != 0.0 || here.longitude != 0.0)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                picked = latLng;
                // Clearing first leaves a single marker on the map, the latest pick.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(latLng));
                // Locale.US keeps a dot as the decimal separator on every device, so a tap at
                // 51.5074, -0.1278 shows "Picked: 51.50740, -0.12780".
                pickedPlace.setText(String.format(Locale.US, "Picked: %.5f, %.5f", latLng.latitude, latLng.longitude));
            }
        });
    }

    /**
     * The name is capitalized the way SearchFiltersActivity's list shows it, so that the list
     * entry finds its coordinates again and the stored city is reselected.
     */
    void savePlace() {
        // Trimming first turns a name of only spaces into an empty string, which is rejected
        // below; "  london " becomes "London".
        String name = StringUtils.capitalize(placeName.getText().toString().trim());
        if (picked == null) {
            new ToastUtils(this).showToast("Tap the map to pick a place.");
        } else if (name.equals("")) {
            new ToastUtils(this).showToast("Please name this place.");
        } else {
            // Longitude goes before latitude, the order that SearchedLocations.add and the filter
            // coordinates both use.
            new SearchedLocations(this).add(name, picked.longitude, picked.latitude);
            ArrayList<Double> coordinates = new ArrayList<>();
            coordinates.add(picked.longitude);
            coordinates.add(picked.latitude);
            Filters filters = new Filters(this);
            filters.setCity(name);
            filters.setCoordinates(coordinates);
            // Only a successful save closes the screen; either toast above leaves it open for
            // another try.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before super and resumed after it, so it stops first and starts last
        // relative to the activity.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
