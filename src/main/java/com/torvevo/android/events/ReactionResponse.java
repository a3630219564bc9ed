/*
 * Pairs a reaction string with an integer code, both set by the constructor.
 */
package com.torvevo.android.events;

public class ReactionResponse {
    public String reaction;
    public int code;
    public ReactionResponse(String reaction,int code){
        this.reaction=reaction;
        this.code=code;
    }
}
