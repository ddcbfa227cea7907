/*
 * Carries an arbitrary typed object as an event payload, returned by data() under the given event
 * type.
 */
package com.gp.event;

public class GenericPayload<T> extends EventPayload {

    private T data = null;

    public GenericPayload(EventType eventType, T data) {
        super();
        this.setEventType(eventType);
        this.data = data;
    }

    @Override
    public T data() {
        return data;
    }

}
