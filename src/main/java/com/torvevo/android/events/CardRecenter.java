/*
 * Pairs a cardRecenter flag with an event string, both set by the constructor.
 */
package com.torvevo.android.events;

public class CardRecenter {
    public boolean cardRecenter;
    public String event;
    public CardRecenter(boolean cardRecenter,String event ){
        this.cardRecenter=cardRecenter;
        this.event=event;
    }
}
