/*
 * Ties the event dispatcher to the application lifecycle: initial() binds callbacks so the STARTUP
 * state builds the shared bus and the SHUTDOWN state tears it down.
 */
package com.gp.event;

import com.gp.exception.BaseException;
import com.gp.launch.CoreInitializer;
import com.gp.launch.Lifecycle;

public class EventBusInitializer extends CoreInitializer {
    
    public EventBusInitializer() throws BaseException {
        super("EventBusInitializer", 1000);
    }

    @Override
    public void initial() {
        bindLifeEvent(Lifecycle.LifeState.STARTUP, state -> EventDispatcher.instance().startup());
        bindLifeEvent(Lifecycle.LifeState.SHUTDOWN, state -> EventDispatcher.instance().shutdown());
    }
    
}
