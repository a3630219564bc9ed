/* Stand-in for Dragger's position (com.github.ppamorim.dragger, not served here): the edge a
   DraggerActivity's content slides in from, and is dragged or closed back to. */
package com.github.ppamorim.dragger;

public enum DraggerPosition {
    LEFT, RIGHT, TOP, BOTTOM
}
