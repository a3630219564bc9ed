/*
 * Stores the constructor's status argument in the boolean finalStepComplete.
 */
package com.torvevo.android.events;

public class FinalStepComplete {
    public boolean finalStepComplete;
    public FinalStepComplete(boolean status){
        this.finalStepComplete=status;
    }
}
