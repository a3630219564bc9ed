/*
 * Carries one boolean, socketReconnected, set by the constructor.
 */
package com.torvevo.android.events;

public class SocketReconnected {
    public boolean socketReconnected;
    public SocketReconnected(boolean socketReconnected){
        this.socketReconnected=socketReconnected;
    }
}
