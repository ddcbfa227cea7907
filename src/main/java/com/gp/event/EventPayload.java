package com.gp.event;

import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * The payload base: its event type, its data and the payloads chained on by a listener's process.
 */
public abstract class EventPayload {

    private EventType eventType;

    private Collection<EventPayload> chainPayloads;

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public abstract Object data();

    public Collection<EventPayload> getChainPayloads() {
        return chainPayloads;
    }

    /**
     * Starts a fresh, empty collection that process fills with the payloads to send on.
     */
    public void resetChainPayloads() {
        this.chainPayloads = Lists.newArrayList();
    }
}
