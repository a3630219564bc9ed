/* Stand-in for Fabric Answers' CustomEvent (the analytics service can't be reached here). */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    String name() {
        return eventName;
    }
}
