/*
 * Holds one JSON object, passed to the constructor, in boostResponse.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class BoostResponse {
    public JSONObject boostResponse;
    public BoostResponse(JSONObject boostResponse){
        this.boostResponse=boostResponse;
    }
}
