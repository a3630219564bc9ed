/*
 * Show flag plus source string; AllChatsFragment shows or hides the home progress bar from it.
 */
package com.torvevo.android.events;

public class TopProgressBarShowHide {
    public String source;
    public boolean show;
    public TopProgressBarShowHide(boolean show, String source){
        this.show=show;
        this.source=source;
    }
}
