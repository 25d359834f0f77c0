/*
 * Callback that receives a finished request's success flag, response and requested URL.
 */
package com.ralbedor.thedailywheel.async.callback;

import com.ralbedor.thedailywheel.vo.HttpResponseVO;

public interface AsyncCallBackInterface {
    void asyncCallBackFunction(Object status, HttpResponseVO httpResponseVO, String apiUrl);
}
