package app.callback;

import result.ResultData;

/**
 * Callback that receives a result.
 */
public interface ResultCallback {
    /**
     * Receives the finished ResultData; this interface adds no null or threading rule.
     */
    void onResult(ResultData result);
}
