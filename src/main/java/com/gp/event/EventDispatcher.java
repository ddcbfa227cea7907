/*
 * Keeps one process-wide dispatcher that remembers listener objects and forwards payloads to an
 * MBassador bus. Listeners registered before startup are held in a set and subscribed when startup
 * creates the bus; listeners registered while it runs subscribe at once. Sending needs startup
 * first, and after shutdown drops the bus, sends fail until the next startup.
 */
package com.gp.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDispatcher {

    static Logger LOGGER = LoggerFactory.getLogger(EventDispatcher.class);
    
    /**
     * Outlives bus restarts, so each startup resubscribes everything registered so far;
     * registering the same object twice leaves one entry in the set.
     */
    Set<Object> listeners = Sets.newHashSet();
    
    private static EventDispatcher INSTANCE;
    
    private MBassador<EventPayload> eventBus = null;

    private boolean running = false;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EventDispatcher instance() {
        if (null == INSTANCE) {
            INSTANCE = new EventDispatcher();
        }
        return INSTANCE;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public void startup() {
        eventBus = new MBassador<>(new IPublicationErrorHandler() {
            @Override
            public void handleError(PublicationError error) {
                LOGGER.error("EventBus publication error", error.getCause());
            }
        });
        listeners.forEach(listener -> eventBus.subscribe(listener));
        running = true;
    }
    
    public void shutdown() {
        eventBus.shutdown();
        eventBus = null;
        running = false;
    }
    
    private EventDispatcher() {
    }
    
    public void register(Object listener) {
        listeners.add(listener);
        if ( !Objects.isNull(eventBus) ) {
            eventBus.subscribe(listener);    
        }
    }
    
    public void unregister(Object listener) {
        listeners.remove(listener);
        if ( !Objects.isNull(eventBus) ) {
            eventBus.unsubscribe(listener);    
        }
    }
    
    public void sendPayload(EventPayload payload) {
        this.sendPayload(payload, false);
    }
    
    /**
     * With syncFlag true the payload is published on the calling thread; false hands it to
     * publishAsync, which the one-argument overload always uses.
     */
    public void sendPayload(EventPayload payload, boolean syncFlag) {
        // Throws NullPointerException with this message when startup has not run or shutdown has
        // cleared the bus.
        Preconditions.checkNotNull(eventBus, "The event bus need to be initialized before send event payload");
        if ( syncFlag ) {
            eventBus.publish(payload); 
        } else {
            eventBus.publishAsync(payload);
        }
    }
    
}
