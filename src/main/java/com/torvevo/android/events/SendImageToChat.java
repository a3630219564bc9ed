package com.torvevo.android.events;

public class SendImageToChat {
    public String imageSent;
    /**
     * The constructor takes the sent image's URL and stores it in imageSent.
     */
    public SendImageToChat(String imageUrl){
        this.imageSent=imageUrl;
    }
}
