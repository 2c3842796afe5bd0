/*
 * Callback that receives the built play URL with its channel, or a failure flag.
 */
package com.melsabex.aline.Interface;

public interface BuildPlayURLResponse {
    void statusFinish(int channel,String url);
    void statusFail(boolean failed);
}
