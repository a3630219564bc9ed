/* Stand-in for Fabric Answers' event base (the analytics service can't be reached here): a name and its
   attributes, for the log. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    abstract String name();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public T putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return name() + " " + attributes;
    }
}
