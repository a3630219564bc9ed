/*
 * Holds one step-one listener, null until set, whose callbacks take a message string for success
 * or failure.
 */
package com.torvevo.android.interfaces;

public class StepOneInterface {
    private StepOneListener stepOneListener = null;

    public void setStepOneListener(StepOneListener stepOneListener) {
        this.stepOneListener = stepOneListener;
    }

    public interface StepOneListener {
        public void onStepOneSuccess(String message);
        public void onStepOneFailed(String message);
    }
}
