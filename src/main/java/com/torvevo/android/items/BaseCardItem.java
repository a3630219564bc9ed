/*
 * Abstract base for card items: holds the Context subclasses use, public swipe, dismiss and
 * rotation settings, and leaves building the card's View to getView.
 */
package com.torvevo.android.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCardItem {
	public Context mContext;
	public boolean fastDismissAllowed = true;

	public int swipeDir = 7;
	public int dismissDir = 7;

	public int maxRotation = 8;

	public BaseCardItem(Context context) {
		mContext = context;
	}

	public abstract View getView(View convertView, ViewGroup parent);
}
