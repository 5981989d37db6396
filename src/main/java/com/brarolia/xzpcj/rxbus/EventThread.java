package com.brarolia.xzpcj.rxbus;

/** Thread an {@link RxSubscribe} method runs on. */
public enum EventThread {
    /** The main (UI) thread. */
    MAIN
}
