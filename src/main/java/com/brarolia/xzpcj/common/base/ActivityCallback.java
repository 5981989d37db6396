package com.brarolia.xzpcj.common.base;

/** What a presenter reports to its screen; tag tells the requests of one screen apart. */
public interface ActivityCallback {
    void onRequestStart(String tag);

    void onRequestSuccess(String tag, Object data);

    /**
     * msg is the text a screen can show; BaseActivity2 shows it as a toast.
     */
    void onRequestError(String tag, String code, String msg);

    void onRequestFinish(String tag);
}
