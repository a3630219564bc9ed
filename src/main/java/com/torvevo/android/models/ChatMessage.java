package com.torvevo.android.models;

import com.torvevo.android.enums.UserType;

/**
 * One chat line: its text ("IMG:<url>" for a picture), the time label shown under it, and whether
 * it is the user's own or the other person's.
 */
public class ChatMessage {
    private String messageText;
    private String messageTime;
    private UserType userType;

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
