/*
 * Static front for one private EventBus: objects register and unregister as subscribers, and
 * events go out either normally or sticky. Registration errors are logged and swallowed rather
 * than passed to the caller.
 */
package com.allabex.gcbcz.util;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class XBus {

    /**
     * eventInheritance(false) delivers an event only to subscribers of its exact class, not of its
     * supertypes; the other options silence logging and the no-subscriber and exception events.
     */
    private static final EventBus bus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .logSubscriberExceptions(false)
            .sendSubscriberExceptionEvent(false)
            .sendNoSubscriberEvent(false)
            .eventInheritance(false)
            .build();

    public static void RemoveStickyEvent(Object e) {
        bus.removeStickyEvent(e);
    }

    public static void Register(Object c) {

        // The class name is read before registering, so a null argument throws
        // NullPointerException here.
        Log.d("XBus", "about to register " + c.getClass().getSimpleName());
        try {
            bus.register(c);
        } catch (EventBusException e) {
            Log.d("XBus", "Trying to register an already registered EventBus Listener!!!!!!!!!!!!!!" + c.getClass().getSimpleName());
            e.printStackTrace();
        }
    }

    public static void Unregister(Object c) {
        Log.d("XBus", "about to UNregister " + c.getClass().getSimpleName());
        try {
            bus.unregister(c);
        } catch (EventBusException e) {
            Log.d("XBus", "Trying to unregister a non-registered EventBus Listener!!!!!!!!!!!!!!" + c.getClass().getSimpleName());
            e.printStackTrace();
        }
    }

    public static void Post(Object c) {
        bus.post(c);
    }

    public static void PostSticky(Object c) {
        // EventBus keeps the most recent sticky event per class; sticky subscriber methods receive
        // it on registration until RemoveStickyEvent drops it.
        bus.postSticky(c);
    }

    @Subscribe(sticky = true)
    public static void RegisterSticky(Object c) {
        Log.d("XBus", "about to sticky register " + c.getClass().getSimpleName());
        try {
            bus.register(c);
        } catch (EventBusException e) {
            e.printStackTrace();
            Log.e("xht", "RegisterSticky Trying to register an already registered EventBus Listener!!!!!!!!!!!!!!" + c.getClass().getSimpleName());
        }
    }

}
