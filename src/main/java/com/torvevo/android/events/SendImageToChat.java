package com.torvevo.android.events;

public class SendImageToChat {
    public String imageSent;
    /**
     * The constructor takes an id and stores it in imageSent.
     */
    public SendImageToChat(String id){
        this.imageSent=id;
    }
}
