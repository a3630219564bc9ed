/*
 * Holds a JSON object from the first constructor or, after the no-argument one, a status and
 * verified flag that mobileFailed and verified set and return.
 */
package com.torvevo.android.events;

import org.json.JSONObject;

public class MobileRecieved {
    public JSONObject mobileRecieved;
    public String status;
    public boolean verified;

    public MobileRecieved(JSONObject mobileRecieved) {
        this.mobileRecieved = mobileRecieved;
    }

    public MobileRecieved() {

    }

    public String mobileFailed(String e){
        this.status=e;
        return this.status;

    }

    public boolean verified(boolean v){
        this.verified=v;
        return this.verified;
    }
}
