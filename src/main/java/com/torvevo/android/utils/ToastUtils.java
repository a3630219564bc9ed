/*
 * Keeps one context so that callers can show a short toast by passing only the message text.
 */
package com.torvevo.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts for the given context.
 */
public class ToastUtils {
    Context context;

    public ToastUtils(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
