package com.torvevo.android.newCardsLib;

import android.support.v7.widget.RecyclerView;

import com.torvevo.android.events.CardRecenter;
import com.torvevo.android.newCardsLib.touchelper.ItemTouchHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Connects the card ItemTouchHelper to the app: a swipe goes to OnItemSwiped, the movement to
 * holders that implement OnItemSwipePercentageListener, and a card let go short of a swipe posts
 * CardRecenter(true, ...).
 */
public class SwipeableTouchHelperCallback extends ItemTouchHelper.Callback {
    private final OnItemSwiped onItemSwiped;

    public SwipeableTouchHelperCallback(OnItemSwiped onItemSwiped) {
        this.onItemSwiped = onItemSwiped;
    }

    @Override
    public int getAllowedSwipeDirectionsMovementFlags(RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    }

    /**
     * The direction's method runs before onItemSwiped, so it still sees the swiped card as the
     * top one.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        switch (direction) {
            case ItemTouchHelper.LEFT:
                onItemSwiped.onItemSwipedLeft();
                break;
            case ItemTouchHelper.RIGHT:
                onItemSwiped.onItemSwipedRight();
                break;
            case ItemTouchHelper.UP:
                onItemSwiped.onItemSwipedUp();
                break;
            case ItemTouchHelper.DOWN:
                onItemSwiped.onItemSwipedDown();
                break;
        }
        onItemSwiped.onItemSwiped();
    }

    @Override
    public void onSwiping(RecyclerView.ViewHolder viewHolder, double percentage, int direction) {
        if (viewHolder instanceof OnItemSwipePercentageListener) {
            ((OnItemSwipePercentageListener) viewHolder).onItemSwipePercentage(percentage, direction);
        }
    }

    @Override
    public void onRecentered(RecyclerView.ViewHolder viewHolder) {
        EventBus.getDefault().post(new CardRecenter(true, "card recentered"));
    }
}
