/*
 * Runs a named finite state machine: routine registers event-driven transits keyed by source
 * state, bind attaches steppers to states, and transit moves the current state on an event and
 * fires the steppers of the state entered. A transit is looked up first among those leaving the
 * current state, then among wildcard transits that apply from any state. newStateMachine keeps
 * prototypes in a static registry by name, and getStateMachine hands out clones with their own
 * current state, which must be set before transit is called.
 */
package com.gp.fsm;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateMachine implements Cloneable {

    static Logger LOGGER = LoggerFactory.getLogger(StateMachine.class);

    /**
     * Registry of prototype machines by name; registering a name again replaces the earlier
     * machine.
     */
    private final static Map<String, StateMachine> FSM_Map = Maps.newHashMap();


    private final String name;

    /**
     * Transits grouped by source state; lookups match on state name alone because StateInstruct
     * equality uses only the name.
     */
    private final Map<StateInstruct, List<StateTransit>> routineMap = Maps.newHashMap();

    /**
     * Steppers keyed by state name; the WILDCARD entry is a catch-all run for every state entered.
     */
    private final Map<StateInstruct, Consumer<StateInstruct>> stepperMap = Maps.newHashMap();

    private StateInstruct state;

    public static StateInstruct WILDCARD = StateInstruct.newState("*");

    public StateMachine(String name) {
        this.name = name;
        // A no-op catch-all, so triggerStepper finds one until bind(Consumer) replaces it.
        stepperMap.put(WILDCARD, state -> {
        });

    }

    public String getName() {
        return name;
    }

    public StateInstruct getState() {
        return this.state;
    }

    public void setState(StateInstruct state) {
        this.state = state;
    }

    public void setState(StateInstruct state, boolean trigger) {
        this.state = state;
        if (trigger) {
            this.triggerStepper(state);
        }
    }

    public void bind(Consumer<StateInstruct> stepper) {
        this.stepperMap.put(WILDCARD, stepper);
    }

    /**
     * Returns a copy of the matching target carrying the context, or null when no transit leaving
     * the current state has this event.
     */
    private StateInstruct transitRoute(String event, StateContext context) {
        Preconditions.checkArgument(null != state, "Please initialize FSM firstly.");

        List<StateTransit> transits = routineMap.get(this.state);

        if (null == transits) {
            return null;
        }

        StateInstruct to = null;

        // No break, so the last match would win, but routine rejects an event already used by any
        // transit, so at most one matches.
        for (StateTransit transit : transits) {
            if (Objects.equals(transit.getEvent(), event)) {
                to = transit.getTo().copy();
                to.setContext(context);
                LOGGER.debug("find next state: {} map to current event: {}", to, event);
            }
        }

        // A choice target fires its own stepper first, then its function picks the state returned;
        // e.g. a transit to choice state "check" may yield "approved", whose stepper transit then
        // fires as well.
        if (null != to && to.isChoice()) {
            this.triggerStepper(to);
            StateInstruct _to = to.getChoice().apply(context).copy();
            _to.setContext(context);
            LOGGER.debug("state: {} with choice: {}", to, _to);
            return _to;
        } else {

            return to;
        }
    }

    /**
     * Fallback for events with no transit from the current state: returns a copy of the first
     * WILDCARD-sourced match, and the caller attaches the context.
     */
    private StateInstruct transitBlind(String event) {

        List<StateTransit> transits = routineMap.get(WILDCARD);

        if (null == transits) {
            return null;
        }

        StateInstruct to = null;

        for (StateTransit transit : transits) {

            if (Objects.equals(transit.getEvent(), event)) {
                to = transit.getTo().copy();
                LOGGER.debug("find next state: {} map to current event: {}", to, event);
                return to.copy();
            }
        }

        return null;
    }


    /**
     * The catch-all runs first and inline; the state's own stepper runs on the FutureExecutor pool
     * when the current or next state is async, and is then not awaited. The current state must be
     * non-null here.
     */
    private void triggerStepper(StateInstruct next) {
        Consumer<StateInstruct> _default = this.stepperMap.get(WILDCARD);
        if (_default != null) {
            _default.accept(next);
        }

        Consumer<StateInstruct> stepper = this.stepperMap.get(next);
        if (stepper != null) {
            if (state.isAsync() || next.isAsync()) {
                FutureExecutor.instance().submitTask(() -> stepper.accept(next));
            } else {
                stepper.accept(next);
            }
        }
    }


    public StateMachine routine(String event, String from, String to) {
        this.routine(event, StateInstruct.newState(from), StateInstruct.newState(to));
        return this;
    }

    public StateMachine routine(String event, String from, StateInstruct to) {
        this.routine(event, StateInstruct.newState(from), to);
        return this;
    }

    public StateMachine routine(String event, StateInstruct to) {
        this.routine(event, WILDCARD, to);
        return this;
    }

    /**
     * Each event name may be used once across the whole machine, whatever its source state;
     * registering it again throws IllegalArgumentException.
     */
    public StateMachine routine(String event, StateInstruct from, StateInstruct to) {

        StateTransit transit = new StateTransit(event, from, to);


        for(List<StateTransit> transits : routineMap.values()){

            for(StateTransit tran : transits){
                if( Objects.equals(event, tran.getEvent())){
                    Preconditions.checkArgument(!Objects.equals(event, tran.getEvent()),"duplicated event transit is illegal");
                }
            }
        }

        if (routineMap.containsKey(from)) {
            List<StateTransit> transits = routineMap.get(from);
            transits.add(transit);
        } else {
            List<StateTransit> transits = Lists.newArrayList();
            transits.add(transit);
            routineMap.put(from, transits);
        }

        return this;
    }

    public StateMachine bind(String state, Consumer<StateInstruct> stepper) {
        this.stepperMap.put(StateInstruct.newState(state), stepper);
        return this;
    }

    public StateMachine bind(StateInstruct state, Consumer<StateInstruct> stepper) {
        this.stepperMap.put(state, stepper);
        return this;
    }


    /**
     * Returns the entered state, or null with the current state unchanged when no transit matches
     * the event.
     */
    public StateInstruct transit(String event, StateContext context) {

        StateInstruct next = transitRoute(event, context);
        if (null == next) {
            next = transitBlind(event);
        }

        if (null == next) {
            return null;
        }

        next.setContext(context);

        // Steppers run before the state field changes, so a stepper calling getState still sees
        // the previous state.
        this.triggerStepper(next);

        this.state = next;

        return next;
    }


    /**
     * Fires steppers once per registered transit whose target has this name, without changing the
     * current state; a null or empty name does nothing.
     */
    public void trigger(String state, StateContext context) {
        if (Strings.isNullOrEmpty(state)) {
            return;
        }

        for(List<StateTransit> transits : routineMap.values()){

            for(StateTransit transit : transits){

                StateInstruct _state=transit.getTo().copy();
                if( Objects.equals(state, _state.getInstruct())){

                    _state.setContext(context);
                    this.triggerStepper(_state);
                }
            }

        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("state not find for: {}",state);
        }
    }

    public void trigger(StateInstruct state) {
        if (null == state) {
            return;
        }

        this.triggerStepper(state);
    }



    public static StateMachine newStateMachine(String name) {

        StateMachine fsm=new StateMachine(name);

        FSM_Map.put(name, fsm);

       return fsm ;
    }

    public static StateMachine newStateMachine(String name, String state) {

        StateMachine fsm=new StateMachine(name);

        fsm.setState(StateInstruct.newState(state));

        FSM_Map.put(name, fsm);

        return fsm ;
    }

    /**
     * Object.clone is shallow: the copy gets its own state but shares the prototype's routine and
     * stepper maps, so routine or bind on a copy changes the prototype and every other copy. The
     * name must already be registered.
     */
    public static StateMachine getStateMachine(String name, StateInstruct state) {

        try {
            StateMachine _copy = (StateMachine) FSM_Map.get(name).clone();
            _copy.setState(state);

            return _copy;

        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }

    }

    public static StateMachine getStateMachine(String name) {

        try {
            StateMachine _copy = (StateMachine) FSM_Map.get(name).clone();
            _copy.setState(null);

            return _copy;

        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

}
