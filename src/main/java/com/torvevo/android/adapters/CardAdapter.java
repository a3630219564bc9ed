/*
 * Feeds a list of card items to a StackCardsView. Items are appended in batches or removed by
 * position, and each change notifies the view. The card's view and its swipe, dismiss and rotation
 * settings all come from the BaseCardItem at the given position. getView also applies fonts and
 * wires the card's sliding-up panel so that tapping the faded area collapses it. getCount returns
 * zero before the first append, while the other position-based methods expect that items have
 * already been appended.
 */
package com.torvevo.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.beyondsw.lib.widget.StackCardsView;
import com.marcinorlowski.fonty.Fonty;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvevo.android.R;
import com.torvevo.android.items.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends StackCardsView.Adapter {
    Context context;

   public CardAdapter(Context context) {
        this.context =context;
    }
    private static final String TAG = "CardAdapter";

    private List<BaseCardItem> mItems;
    StackCardsView.CardDataObserver cardDataObserver;

    /**
     * Null or empty input is ignored and sends no notification. The list is created on the first
     * non-empty batch, with an initial capacity of that batch's size.
     */
    public void appendItems(List<BaseCardItem> items) {
        int count = items == null ? 0 : items.size();
        if (count == 0) {
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>(count);
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Expects a position inside the current list. notifyItemRemoved tells the stack that only this
     * one card left, rather than asking it to reload everything.
     */
    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Get card view
        View view = mItems.get(position).getView(contentView, parent);

        try{
            Fonty.setFonts((ViewGroup) view);
        }
        catch (Exception ex){}


        // Every card layout must contain a SlidingUpPanelLayout with this id, otherwise the call
        // to addPanelSlideListener throws.
        SlidingUpPanelLayout mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
            }
        });
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the faded area over the content collapses the panel again.
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        return view;
    }

    // Returns swipe directions which can be triggered.
    @Override
    public int getSwipeDirection(int position) {
        return mItems.get(position).swipeDir;
    }

    // Returns final dismiss direction when a card is released outside none swipe direction area.
    @Override
    public int getDismissDirection(int position) {
        return mItems.get(position).dismissDir;
    }

    // Returns a flag indicate whether allow fast dismiss without touch-up when a card is disjoint
    // with one none swipe direction area.
    @Override
    public boolean isFastDismissAllowed(int position) {
        return mItems.get(position).fastDismissAllowed;
    }

    // Returns max rotation during smooth dragging
    @Override
    public int getMaxRotation(int position) {
        return mItems.get(position).maxRotation;
    }

}
