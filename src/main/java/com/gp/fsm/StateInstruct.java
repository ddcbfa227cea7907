/*
 * Describes one state of a state machine: a name, an optional context, an optional choice function
 * that picks the real target from that context, and an async flag. Identity is the name alone, so
 * copies carrying different contexts still match the same map keys. StateMachine copies the stored
 * targets before attaching a context, so the registered instances keep no per-call context.
 */
package com.gp.fsm;

import java.util.function.Function;

public class StateInstruct implements Cloneable {

    private  String instruct;

    private StateContext context;

    /**
     * When set, reaching this state runs the function on the context to choose the state actually
     * entered.
     */
    private Function<StateContext, StateInstruct>  choice;

    /**
     * Only the newAsyncState factories set this; StateMachine then runs the state's bound stepper
     * on a pool thread.
     */
    private boolean async=false;

    private StateInstruct(String instruct ){
        this.instruct= instruct;
    }

    private StateInstruct(String instruct ,StateContext context ,Function<StateContext, StateInstruct>  choice){
        this.instruct= instruct;
        this.context=context;
        this.choice=choice;
    }

    public boolean isAsync() {
        return async;
    }

    public String getInstruct() {
        return instruct;
    }

    public void setInstruct(String instruct) {
        this.instruct = instruct;
    }

    protected void setContext(StateContext context) {
        this.context = context;
    }

    public StateContext getContext() {
        return context;
    }

    public Function<StateContext, StateInstruct> getChoice() {
        return choice;
    }

    public void setChoice(Function<StateContext, StateInstruct> choice) {
        this.choice = choice;
    }

    public boolean isChoice(){
        return null!= choice;
    }

    /**
     * Equality ignores context, choice and async, so newState("a") equals newAsyncState("a").
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof StateInstruct)) return false;

        return this.instruct.equals(((StateInstruct)obj).instruct);
    }

    @Override
    public int hashCode() {
        return instruct.hashCode();
    }

    @Override
    public String toString() {
        return this.instruct;
    }

    /**
     * Shallow clone: the copy shares the context and choice function objects but can take its own
     * context through setContext.
     */
    protected StateInstruct copy(){
        try {
            return (StateInstruct)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    public static StateInstruct newState(String instruct){
        return new StateInstruct(instruct);
    }

    public static StateInstruct newState(String instruct, StateContext context){
        return new StateInstruct(instruct,context,null);
    }

    public static StateInstruct newState(String instruct, Function<StateContext, StateInstruct>  choice){
        return new StateInstruct(instruct,null,choice);
    }

    public static StateInstruct newAsyncState(String instruct){
        StateInstruct rtv=new StateInstruct(instruct);
        rtv.async=true;
        return rtv;
    }

    public static StateInstruct newAsyncState(String instruct, StateContext context){

        StateInstruct rtv=new StateInstruct(instruct,context,null);
        rtv.async=true;
        return rtv;
    }

    public static StateInstruct newAsyncState(String instruct, Function<StateContext, StateInstruct>  choice){

        StateInstruct rtv=new StateInstruct(instruct,null,choice);
        rtv.async=true;
        return rtv;
    }


}
