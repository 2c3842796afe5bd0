/*
 * Single-method callback that delivers one boolean named connect.
 */
package com.melsabex.aline.Interface;

public interface NetStatusResponse {
    void getNetworkStatus(boolean connect);
}
