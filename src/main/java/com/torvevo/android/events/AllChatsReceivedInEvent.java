/*
 * Holds one JSON array of chats, stored by the constructor.
 */
package com.torvevo.android.events;

import org.json.JSONArray;

public class AllChatsReceivedInEvent {
    public JSONArray chats;
    public AllChatsReceivedInEvent(JSONArray chats){
        this.chats=chats;
    }
}
