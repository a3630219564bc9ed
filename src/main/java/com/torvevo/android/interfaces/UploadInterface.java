/*
 * Defines the upload callback pair that StepTwoFragment implements; the holder's listener field
 * stays null until set through the setter.
 */
package com.torvevo.android.interfaces;

public class UploadInterface {
    private CustomUploadListener customUploadListener = null;

    public void setCustomUploadListener(CustomUploadListener customUploadListener) {
        this.customUploadListener = customUploadListener;
    }

    public interface CustomUploadListener {
        public void onUploadSuccess(String message);
        public void onUploadFailed(String message);
    }
}
