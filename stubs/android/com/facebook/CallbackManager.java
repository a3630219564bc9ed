/* Stand-in for the Facebook SDK's CallbackManager: the stand-in login answers from a dialog, not from an
   activity result, so no activity result is its own. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
