package com.gp.fsm;

/**
 * One route of a StateMachine: the event that moves it from a state to the next.
 */
public class StateTransit {

    private final String event;

    private final StateInstruct from;

    private final StateInstruct to;

    public StateTransit(String event, StateInstruct from, StateInstruct to) {
        this.event = event;
        this.from = from;
        this.to = to;
    }

    public String getEvent() {
        return event;
    }

    public StateInstruct getTo() {
        return to;
    }
}
