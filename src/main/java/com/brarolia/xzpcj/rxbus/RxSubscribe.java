package com.brarolia.xzpcj.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-parameter method that receives {@link RxBus#post(int, Object)} events of this code. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxSubscribe {
    /**
     * Matched exactly against the code given to post.
     */
    int code();

    /**
     * EventThread has only MAIN; RxBus delivers on the main thread either way.
     */
    EventThread observeOnThread() default EventThread.MAIN;
}
