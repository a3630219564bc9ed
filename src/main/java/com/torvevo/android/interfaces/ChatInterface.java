/*
 * Holds one chat listener, which receives the chat list as a JSONArray and may throw JSONException
 * from that callback; the failure callback carries no data.
 */
package com.torvevo.android.interfaces;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatInterface {
    private CustomChatListener customChatListener;

    public void setCustomChatListener(CustomChatListener customChatListener) {
        this.customChatListener = customChatListener;
    }

    public interface CustomChatListener {
        public void onChatReceived(JSONArray chats) throws JSONException;
        public void onChatNotReceived();
    }
}
