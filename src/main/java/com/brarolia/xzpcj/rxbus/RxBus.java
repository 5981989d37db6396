package com.brarolia.xzpcj.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus keyed by an int code. {@link #register(Object)} collects the object's {@link RxSubscribe}
 * methods (its class and superclasses, private ones too); {@link #post(int, Object)} calls every
 * registered method of that code whose single parameter accepts the data (a primitive parameter
 * takes its boxed value), so one code can feed methods told apart by parameter type.
 * <p>Delivery (EventThread.MAIN): a post made on the main thread calls the methods at once, before
 * post returns; a post from another thread is handed to the main looper (under Robolectric's paused
 * looper, idle it to deliver). An object unregistered before that delivery gets nothing. A null
 * data reaches no method (RxJava 2 carries no nulls).
 */
public class RxBus {
    /**
     * One shared bus: a post reaches subscribers registered by any screen.
     */
    private static final RxBus DEFAULT = new RxBus();
    private static final Map<Class<?>, Class<?>> BOXED = new HashMap<>();

    static {
        // Only these eight primitives map to wrappers; accepts needs the exact wrapper class, so
        // an int parameter takes an Integer but never a Long.
        BOXED.put(int.class, Integer.class);
        BOXED.put(long.class, Long.class);
        BOXED.put(boolean.class, Boolean.class);
        BOXED.put(float.class, Float.class);
        BOXED.put(double.class, Double.class);
        BOXED.put(short.class, Short.class);
        BOXED.put(byte.class, Byte.class);
        BOXED.put(char.class, Character.class);
    }

    /**
     * Copy-on-write: loops run over a snapshot, so unregister may remove inside its own loop, and
     * a subscriber added during a post is not called by that post.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        // Registering twice would add every method again and deliver each event twice, so a second
        // register is ignored.
        if (subscriber == null || isRegistered(subscriber)) return;
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                RxSubscribe annotation = method.getAnnotation(RxSubscribe.class);
                // Annotated methods with zero or two or more parameters are skipped silently.
                if (annotation == null || method.getParameterTypes().length != 1) continue;
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, annotation.code()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            // Identity compare: only this exact object's entries go, even if another object is
            // equal to it.
            if (s.subscriber == subscriber) subscriptions.remove(s);
        }
    }

    public void post(int code, final Object data) {
        for (final Subscription s : subscriptions) {
            if (s.code != code || !s.accepts(data)) continue;
            // A post from the main thread delivers synchronously, so a subscriber that throws
            // makes post itself throw and skips the rest.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                s.deliver(data);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Subscription keeps Object identity, so after unregister, or after
                        // unregister plus register, a queued delivery finds no match and is
                        // dropped.
                        if (subscriptions.contains(s)) s.deliver(data);
                    }
                });
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) return true;
        }
        return false;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final int code;

        Subscription(Object subscriber, Method method, int code) {
            this.subscriber = subscriber;
            this.method = method;
            this.code = code;
        }

        boolean accepts(Object data) {
            Class<?> type = method.getParameterTypes()[0];
            // Null never matches, so a null post reaches nobody.
            if (data == null) return false;
            return type.isPrimitive() ? BOXED.get(type) == data.getClass() : type.isInstance(data);
        }

        void deliver(Object data) {
            try {
                method.invoke(subscriber, data);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // The subscriber's own exception is thrown unwrapped; a checked one is wrapped in
                // RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            }
        }
    }
}
