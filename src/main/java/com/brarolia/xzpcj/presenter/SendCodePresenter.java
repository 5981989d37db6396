package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.common.base.ActivityCallback;

import java.util.Collections;

/**
 * Asks the server to send an SMS login code to a mobile number.
 */
public class SendCodePresenter extends BasePresenter {

    public SendCodePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * The number may keep its grouping spaces. Answers no data; a bad number is an error with the
     * server's message.
     */
    public void sendCode(String mobile) {
        // A null answer type means no reply data is parsed; only success or the server's error
        // message comes back.
        post("api/sms/send", Collections.singletonMap("mobile", mobile), null);
    }
}
