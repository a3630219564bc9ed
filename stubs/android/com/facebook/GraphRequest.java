/* Stand-in for the Facebook SDK's GraphRequest (the Facebook service can't be reached here): the "me" request
   answers from the identity the user gave at login; the callback runs on the main thread. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing in this stub and answers at once from the token's stored identity, whereas
     * the SDK returns a GraphRequestAsyncTask and queries the Graph API over the network.
     */
    public void executeAsync() {
        final GraphResponse response = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse me() {
        try {
            if (accessToken == null || accessToken.isExpired()) {
                JSONObject error = new JSONObject().put("error", new JSONObject()
                        .put("message", "An active access token must be used to query information about the current user.")
                        .put("type", "OAuthException")
                        .put("code", 2500));
                return new GraphResponse(error.toString(), null);
            }
            String fields = parameters.getString("fields", "id,name");
            JSONObject me = new JSONObject();
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    me.put("name", accessToken.getName());
                } else if (field.equals("email") && accessToken.getPermissions().contains("email")) {
                    me.put("email", accessToken.getEmail());
                }
            }
            return new GraphResponse(me.toString(), me);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
