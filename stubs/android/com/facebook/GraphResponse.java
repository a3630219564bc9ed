/* Stand-in for the Facebook SDK's GraphResponse (the Facebook service can't be reached here). */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final String rawResponse;
    private final JSONObject object;

    GraphResponse(String rawResponse, JSONObject object) {
        this.rawResponse = rawResponse;
        this.object = object;
    }

    /**
     * This stub has no getError, so a failure shows only as a null object and raw text.
     */
    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (object != null ? 200 : 400) + ", graphObject: " + object
                + (object == null ? ", error: " + rawResponse : "") + "}";
    }
}
