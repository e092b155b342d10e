/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.api;

public class AppException extends Exception {

    private final String state;
    private final int statusCode;

    public AppException(String message, String state, int statusCode) {
        super(message);
        this.state = state;
        this.statusCode = statusCode;
    }

    public String getState() {
        return state;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
