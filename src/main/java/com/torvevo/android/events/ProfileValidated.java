/*
 * Carries one boolean; AllChatsFragment requests all chats when it is true.
 */
package com.torvevo.android.events;

public class ProfileValidated {
    public boolean profileValidated;
    public ProfileValidated(boolean profileValidated){
        this.profileValidated=profileValidated;

    }
}
