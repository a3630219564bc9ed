package com.torvevo.android.constants;

/**
 * Addresses and keys the app needs, read from system properties so tests and the start command
 * can point the app at another machine. The defaults are the replacement backend on this machine.
 */
public class Constants {

    /**
     * Base URL of the REST backend, without a trailing slash.
     */
    public String getApiUrl() {
        return System.getProperty("api.url", "http://127.0.0.1:8099");
    }

    /**
     * URL of the socket.io server used for live chat.
     */
    public String getSocketUrl() {
        return System.getProperty("socket.url", "http://127.0.0.1:8100");
    }

    /**
     * Play billing licence key. None is shipped, so this is null unless the property is set.
     */
    public String getLicenceKey() {
        return System.getProperty("billing.licenceKey");
    }
}
