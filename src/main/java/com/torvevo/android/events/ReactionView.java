/*
 * Pairs a float progress value with an int direction, both from the constructor.
 */
package com.torvevo.android.events;

public class ReactionView {
    public float progress;
    public int direction;
    public ReactionView(float progress,int direction){
        this.progress=progress;
        this.direction=direction;
    }
}
