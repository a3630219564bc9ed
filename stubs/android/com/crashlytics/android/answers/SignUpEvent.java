/* Stand-in for Fabric Answers' SignUpEvent (the analytics service can't be reached here). */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }

    @Override
    String name() {
        return "signUp";
    }
}
