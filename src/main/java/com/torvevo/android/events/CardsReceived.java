/*
 * Holds a JSON array of cards or, after the no-argument constructor, a status string that
 * cardsFailed sets and returns.
 */
package com.torvevo.android.events;

import org.json.JSONArray;

public class CardsReceived {
    public JSONArray cards;
    public String status;
    public CardsReceived(JSONArray cards){
        this.cards=cards;
    }

    public CardsReceived() {

    }

    public String cardsFailed(String e){
        this.status=e;
        return this.status;

    }
}
