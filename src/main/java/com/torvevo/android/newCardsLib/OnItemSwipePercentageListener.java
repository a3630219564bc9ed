package com.torvevo.android.newCardsLib;

/**
 * For card ViewHolders that follow their own movement: v is the fraction of the card's size it
 * has moved (-1 to 1, negative to the left or up), swipe the direction (ItemTouchHelper LEFT,
 * RIGHT, UP or DOWN).
 */
public interface OnItemSwipePercentageListener {
    void onItemSwipePercentage(double v, int swipe);
}
