// Stand-in for the WindMill ad SDK's WindMillError: an ad failure (the stand-in never fails).
package com.windmill.sdk;

public class WindMillError {
    private final String message;

    public WindMillError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{message='" + message + "'}";
    }
}
