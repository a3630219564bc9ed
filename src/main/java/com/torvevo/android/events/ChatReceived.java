/*
 * Carries one chat as a string in the public field chat.
 */
package com.torvevo.android.events;

public class ChatReceived {
    public String chat;
    public ChatReceived(String chat){
        this.chat=chat;
    }
}
