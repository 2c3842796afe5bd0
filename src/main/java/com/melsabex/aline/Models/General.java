package com.melsabex.aline.Models;

/**
 * Reply of the backend's log calls; error_code 0 means the call was accepted.
 */
public class General {
    private int error_code;

    public int getError_code() {
        return error_code;
    }
}
