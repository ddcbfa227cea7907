/*
 * Base class for bus subscribers: MBassador calls handle asynchronously for each EventPayload, and
 * the listener keeps only payloads of its own EventType. It then runs the subclass's process and
 * sends on any chained payloads that process attached. Subclasses supply only process and add
 * follow-up events to the payload's chain.
 */
package com.gp.event;

import com.gp.exception.BaseException;

import java.util.Collection;
import java.util.Objects;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Invoke;
import net.engio.mbassy.listener.Listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Listener
public abstract class EventListener {

    static Logger LOGGER = LoggerFactory.getLogger(EventListener.class);
    
    private EventType  eventType;
    
    public EventListener(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
    
    @Handler(delivery = Invoke.Asynchronously)
    public void handle(EventPayload payload) {
        if (supportEvent(payload)) {
            // Reset before process, since one payload object reaches every subscribed listener and
            // each forwards only the chain read after its own run.
            payload.resetChainPayloads();
            try {
                process(payload);    
            } catch (BaseException e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("fail to handle payload: {}", payload.getEventType(), e);
                }
                // A failed process sends none of its chained payloads on.
                return;
            }
            Collection<EventPayload> chainPayloads = payload.getChainPayloads();
            if (chainPayloads != null) {
                for (EventPayload chainPayload : chainPayloads) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("find chained payload: {}", chainPayload.getEventType());
                    }
                    // Chained payloads go out asynchronously through the singleton, so the
                    // dispatcher must still be running; each listener filters them by type again.
                    EventDispatcher.instance().sendPayload(chainPayload);
                }    
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("expect payload: {} , but receive: {}", eventType, payload.getEventType());    
            }
        }
    }
    
    // whether the payload's event type matches the type of this listener
    public boolean supportEvent(EventPayload payload) {
        // Compares by EventType.equals, which uses only the numeric code, so new EventType(10)
        // matches AUDIT.
        return Objects.equals(eventType, payload.getEventType());
    }

    public abstract void process(EventPayload payload) throws BaseException;
}
