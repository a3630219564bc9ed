package com.torvevo.android.newCardsLib;

/**
 * Told when the top card has been swiped away: first the method for its direction, then
 * onItemSwiped.
 */
public interface OnItemSwiped {
    void onItemSwiped();

    void onItemSwipedLeft();

    void onItemSwipedRight();

    void onItemSwipedUp();

    void onItemSwipedDown();
}
