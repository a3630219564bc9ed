/*
 * Carries two JSON arrays, salams and chats; the constructor leaves status null.
 */
package com.torvevo.android.events;

import org.json.JSONArray;

public class AllChatsReceived {
    public JSONArray salams;
    public JSONArray chats;
    public String status;
    public AllChatsReceived(JSONArray salams,JSONArray chats){
        this.salams=salams;
        this.chats=chats;
    }

}
