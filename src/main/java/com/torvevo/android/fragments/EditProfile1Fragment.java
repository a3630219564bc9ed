/*
 * An Android fragment for editing a profile. It fills the name, about-me and two choice spinners
 * from the locally held Profile, and copies each later edit into static strings that the getters
 * return. It shows the album as a horizontal row of pictures; tapping one opens a dialog to make
 * it the profile picture or remove it. Adding a picture runs in a fixed order: the button asks the
 * server for profile status, the ProfileStatus event checks the storage permission, the image
 * selector picks a file, onActivityResult passes the result back, and the upload ends in
 * onUploadSuccess, which rebuilds the list.
 */
package com.torvevo.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeFactory;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.marcinorlowski.fonty.Fonty;
import com.piotrek.customspinner.CustomSpinner;
import com.squareup.picasso.Picasso;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;
import com.torvevo.android.R;
import com.torvevo.android.events.ProfilePictureUpdated;
import com.torvevo.android.events.ProfileStatus;
import com.torvevo.android.interfaces.UploadInterface;
import com.torvevo.android.models.Profile;
import com.torvevo.android.networking.RESTApis;
import com.torvevo.android.utils.EnumsUtils;
import com.torvevo.android.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment is its own upload listener, so the upload started from the selector callback
 * reports back to onUploadSuccess or onUploadFailed below.
 */
public class EditProfile1Fragment extends Fragment implements UploadInterface.CustomUploadListener {
    View root;
    ImageView addImages;
    Profile profile;
    RESTApis restApis;
    CustomSpinner children,maritalStatus;
    /**
     * album holds what Profile returned; completeAlbum is a separate array built from it that
     * backs the adapter and is the one edited when a picture is removed.
     */
    JSONArray completeAlbum, album;
    BaseAdapter pictures;
    EnumsUtils enumsUtils;
    HListView hListView;
    ImageFileSelector mImageFileSelector;
    EditText name, aboutMe;
    UploadInterface.CustomUploadListener customUploadListener;
    /**
     * These are static, so they are shared by every instance of this fragment and keep their last
     * values after it is gone; each stays "" until its listener first fires.
     */
    public static String MaritalStatus = "", Children = "", Name = "", AboutMe = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_edit_profile_1, container, false);
        try {
            // If applying the custom fonts fails, the error is ignored and the layout keeps its
            // default fonts.
            Fonty.setFonts((ViewGroup) root);
        } catch (Exception e) {

        }
        profile = new Profile(getActivity());
        enumsUtils= new EnumsUtils(getActivity());
        restApis=new RESTApis(getActivity());
        completeAlbum=new JSONArray();
        name=root.findViewById(R.id.name);
        addImages=root.findViewById(R.id.add_images);

        // If reading the album fails, album stays null. The length() call below then throws inside
        // the outer try and is only logged, so completeAlbum stays empty.
        try {
            album=profile.getAlbum();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a field because inside the anonymous selector callback, this would refer to the
        // callback rather than the fragment.
        customUploadListener=this;

        try {
            populateOtherFields();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copies the entries one by one into completeAlbum. A failure on one entry is logged and
        // skipped without stopping the loop.
        try {

            if (album.length()>0){
                for (int a=0;a<album.length();a++){
                    try {
                        completeAlbum.put(album.get(a));
                    } catch (Exception e) {
                        Log.e("Inside Album Exception",e.getLocalizedMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Album Exception",e.getLocalizedMessage());
        }

        for (int c=0;c<completeAlbum.length();c++){
            try {
                Log.e("C Album",completeAlbum.get(c).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The selector returns its result only through this fragment's onActivityResult, which
        // forwards it; removing that forwarding means onSuccess never runs.
        mImageFileSelector = new ImageFileSelector(getActivity());
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {
                try {
                    // The chosen file is uploaded against the profile's "_id". A missing id throws
                    // JSONException, which is only printed, so nothing is uploaded.
                    restApis.uploadPicture(false,profile.getProfile().getString("_id"),new File(file),customUploadListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull ErrorResult result) {
                // Every error result falls to the empty default case, so a failed pick is silently
                // ignored.
                switch (result) {
                    default:
                        break;
                }
            }
        });

        // The list view must be looked up before populateListPic, which sets the adapter on it.
        hListView=root.findViewById(R.id.hListView1);
        populateListPic();



        addImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is not opened here. The server's answer comes back as a ProfileStatus
                // event, handled in onProfileStatus, and only then is the picker opened.
                restApis.profileStatus();
            }
        });

        return root;
    }

    private void selectImages() {
        // Request code 2 is passed with the fragment, so the result is delivered to this
        // fragment's onActivityResult.
        mImageFileSelector.selectImage(this, 2);
    }

    private void populateOtherFields(){

        maritalStatus=root.findViewById(R.id.maritalStatus);
        try {
            // Fills the spinner with the marital status values and "Do Not Show" as the default.
            // If that fails, the spinner gets only "Do Not Show" and is disabled.
            maritalStatus.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getMaritalStatus()), "Do Not Show");
            maritalStatus.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            maritalStatus.initializeStringValues(new String[]{"Do Not Show"});
            maritalStatus.setEnabled(false);
        }
        maritalStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen label is stored lower-cased, for example "Do Not Show" becomes "do
                // not show".
                MaritalStatus=adapterView.getItemAtPosition(i).toString().toLowerCase();
                // Child 0 is the view showing the current selection, which is restyled each time.
                // Any failure here is only printed, such as getActivity() returning null after
                // detach.
                try {
                    ((TextView)adapterView.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                    ((TextView)adapterView.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                    ((TextView)adapterView.getChildAt(0)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    ((TextView)adapterView.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        children=root.findViewById(R.id.children);
        try {
            // Same fill-and-fallback scheme as the marital status spinner, using the has-children
            // values.
            children.initializeStringValues(enumsUtils.arrayToList(enumsUtils.getHasChildren()), "Do Not Show");
            children.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            children.initializeStringValues(new String[]{"Do Not Show"});
            children.setEnabled(false);
        }
        children.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Children=adapterView.getItemAtPosition(i).toString().toLowerCase();
                try {
                    ((TextView)adapterView.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.zafaf_primary));
                    ((TextView)adapterView.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                    ((TextView)adapterView.getChildAt(0)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    ((TextView)adapterView.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        try {
            // The text is set before the watcher is attached, so pre-filling does not update Name.
            // Name changes only when the user edits the field.
            name.setText(profile.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Name=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        aboutMe=root.findViewById(R.id.aboutMe);

        try {
            // If the profile has no "aboutMe" key, the field stays empty and AboutMe is not set.
            aboutMe.setText(profile.getProfile().getString("aboutMe"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                AboutMe=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both onTextChanged and afterTextChanged write AboutMe, so it always ends with
                // the full current text.
                AboutMe=editable.toString();
            }
        });

        try {
            // The stored value is capitalized to match the spinner labels. StringUtils.capitalize
            // only raises the first letter, so "married" becomes "Married", while "do not show"
            // becomes "Do not show" and selects nothing unless a label is spelled that way.
            selectSpinnerItemByValue(maritalStatus,StringUtils.capitalize(profile.getProfile().getString("maritalStatus")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            selectSpinnerItemByValue(children,StringUtils.capitalize(profile.getProfile().getString("hasChildren")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call builds a new adapter and replaces pictures. The dialog handlers read the fields
     * pictures and completeAlbum when clicked, so they act on the current ones.
     */
    public void populateListPic(){
        pictures=new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is read live from completeAlbum, so removing an entry and calling
                // notifyDataSetChanged shrinks the row.
                return completeAlbum.length();
            }

            @Override
            public Object getItem(int i) {
                Object item = null;
                try {
                    item = completeAlbum.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return item;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new item view is inflated on every call and convertView is never reused.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.item_profile_pic, parent, false);
                final CircleImageView picture = (CircleImageView) v.findViewById(R.id.circle_profilePic);

                // Hardware layers are used from Android M onward and software layers before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                try {
                    Picasso.get().load(completeAlbum.get(position).toString()).placeholder(R.drawable.zafaf_large).into(picture);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    Log.e("album url",completeAlbum.get(position)+"");
                    Log.e("dp url",profile.getProfile().getString("profilePicURL"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The album entry equal to the stored profilePicURL gets a dot badge to mark it as
                // the current picture. Entries are compared with equals, so the URLs must match
                // exactly.
                if (profile.getProfile().has("profilePicURL")){
                    try {
                        if (completeAlbum.get(position).equals(profile.getProfile().getString("profilePicURL"))){
                            Log.e("DP ","Matched");
                            BadgeFactory.createDot(getActivity()) //create a TextView Badge
                                    .setBadgeCount(20) //set a count for badge display
                                    .bind(picture);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new dialog is built per tap. position is captured when the item was
                        // bound, so the URL is read from completeAlbum at click time.
                        final AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
                        View v1 = getActivity().getLayoutInflater().inflate(R.layout.edit_profile_picture_dialog, null);
                        try {
                            Picasso.get().load(completeAlbum.get(position).toString()).into((CircleImageView)v1.findViewById(R.id.profilePictureImage));
                            Button updatePic = v1.findViewById(R.id.profilePicture);
                            updatePic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        String url = completeAlbum.getString(position);
                                        Log.e("URL",url);
                                        RESTApis restApis = new RESTApis(getActivity());
                                        // Only the server call is made here. The list is redrawn
                                        // when the ProfilePictureUpdated event arrives in
                                        // onProfilePictureUpdated.
                                        restApis.setProfilePicture(profile.getProfileId(),url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    alertDialog.dismiss();
                                }
                            });

                            Button removePhoto = v1.findViewById(R.id.removePicture);
                            removePhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String url = completeAlbum.getString(position);
                                        Log.e("url",url);
                                        RESTApis restApis = new RESTApis(getActivity());
                                        // The server removal is sent first. JSONArray.remove
                                        // exists only from API 19 (KITKAT), so on older devices
                                        // the entry stays in the local list even though the
                                        // adapter is notified.
                                        restApis.removePicture(profile.getProfileId(),url);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            completeAlbum.remove(position);
                                        }
                                        pictures.notifyDataSetChanged();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    alertDialog.dismiss();
                                }
                            });

                            Button Cancel = v1.findViewById(R.id.cancel);
                            Cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                        alertDialog.setView(v1);
                        // A transparent window background lets the dialog layout's own shape show
                        // instead of the default dialog frame.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();
                    }
                });
                return v;
            }
        };
        hListView.setAdapter(pictures);
    }

    /**
     * Walks the adapter items and selects the first one equal to the capitalized value, then
     * returns. With no match the selection is unchanged, and a non-ArrayAdapter cast failure is
     * caught and printed.
     */
    public static void selectSpinnerItemByValue(CustomSpinner spnr, String value) {
        try {
            ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
            for (int position = 0; position < adapter.getCount(); position++) {
                if (adapter.getItem(position).equals(StringUtils.capitalize(value))) {
                    spnr.setSelection(position);
                    return;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed so the image selector receives the picker result and can call its onSuccess
        // callback.
        mImageFileSelector.onActivityResult(getActivity(),requestCode, resultCode, data);
    }

    @Override
    public void onUploadSuccess(String response) {
        // Discards the current list and rebuilds it from whatever profile.getAlbum() returns now.
        // The new adapter from populateListPic then replaces the old one on the list view.
        completeAlbum=new JSONArray();
        album=new JSONArray();
        album=profile.getAlbum();
        try {

            if (album.length()>0){
                for (int a=0;a<album.length();a++){
                    try {
                        completeAlbum.put(album.get(a));
                    } catch (Exception e) {
                        Log.e("Inside Album Exception",e.getLocalizedMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Album Exception",e.getLocalizedMessage());
        }

        for (int c=0;c<completeAlbum.length();c++){
            try {
                Log.e("C Album",completeAlbum.get(c).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        populateListPic();
    }

    @Override
    public void onUploadFailed(String message) {

    }

    /**
     * Returns the static value, which is "" if the name field has not been edited since the class
     * was loaded.
     */
    public String getName(){
        return Name;
    }

    public String getMaritalStatus(){
        return MaritalStatus;
    }

    public String getAboutMe(){
        return AboutMe;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while the
        // fragment is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onProfilePictureUpdated(final ProfilePictureUpdated profilePictureUpdated){
        Log.e("profile upd sts",String.valueOf(profilePictureUpdated.status));
        // EventBus delivers @Subscribe methods with default mode on the posting thread, so the
        // adapter update is moved onto the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pictures.notifyDataSetChanged();
                hListView.setAdapter(pictures);
            }
        });
    }

    @Subscribe
    public void onProfileStatus(ProfileStatus profileStatus){
        Log.e("Profile status",String.valueOf(profileStatus.status));
        // Only a true status leads to the storage permission check, and only a granted permission
        // opens the picker. A denied permission does nothing, and a false status shows a toast
        // instead.
        if (profileStatus.status){
            TedPermission.with(getActivity())
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            selectImages();
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) { }
                    })
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        }else {
            new ToastUtils(getActivity()).showToast("Your Profile is not verified yet.");
        }
    }

}
