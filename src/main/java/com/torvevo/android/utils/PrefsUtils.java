package com.torvevo.android.utils;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * Thin layer over Hawk. All instances share one store, so keys are global; the first instance
 * initializes Hawk.
 */
public class PrefsUtils {
    Context context;

    public PrefsUtils(Context context) {
        this.context = context;
        initSharedPrefs(context);
    }

    public <T> void saveToPrefs(String key, T value) {
        Hawk.put(key, value);
    }

    public <T> T getFromPrefs(String key) {
        return Hawk.get(key);
    }

    /**
     * defaultValue is returned only when the key is absent.
     */
    public <T> T getFromPrefsWithDefault(String key, T defaultValue) {
        return Hawk.get(key, defaultValue);
    }

    /**
     * Any exception is swallowed, so callers cannot tell whether storage was cleared.
     */
    public void deleteAll() {
        try {
            Hawk.deleteAll();
        } catch (Exception e) {
        }
    }

    public void initSharedPrefs(Context context) {
        if (!Hawk.isBuilt())
            Hawk.init(context.getApplicationContext()).build();
    }

}
