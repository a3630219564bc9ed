/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.torvevo.android.fragments;

public class CardStack2Fragment {}
