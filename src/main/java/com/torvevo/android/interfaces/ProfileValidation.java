/*
 * Holds a profile validation listener with success and failure callbacks that each take a message;
 * the field starts null and is assigned only by the setter, not by the constructor.
 */
package com.torvevo.android.interfaces;

public class ProfileValidation {
    private CustomProfileValidationListener customProfileValidation = null;

    public ProfileValidation(CustomProfileValidationListener customProfileValidation) {
    }

    public void setCustomProfileValidation(CustomProfileValidationListener customProfileValidation) {
        this.customProfileValidation = customProfileValidation;
    }

    public interface CustomProfileValidationListener {
        public void onProfileValidated(String message);
        public void onProfileValidationFailed(String message);
    }
}
