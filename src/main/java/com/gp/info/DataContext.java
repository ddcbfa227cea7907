/*
 * Carries the current holder object and a parameter map through a DataWeaver resolver chain, plus
 * the resolver a step names to run next.
 */
package com.gp.info;

import java.util.Map;

public class DataContext {

    private Object holder;

    /**
     * Null unless given to a constructor; getParameter and setParameter need it set.
     */
    private Map<String, Object> params;

    private DataWeaver.BaseResolver nextResolver;

    public DataContext() {

    }

    public DataContext(Object holder) {
        this.holder = holder;
    }

    public DataContext(Map<String, Object> params) {
        this.params = params;
    }

    public DataContext(Object holder, Map<String, Object> params) {
        this.holder = holder;
        this.params = params;
    }

    public DataWeaver.BaseResolver getNextResolver() {
        return this.nextResolver;
    }

    public <T> void setNextResolver(DataWeaver.BranchResolver<T> nextResolver) {
        this.nextResolver = nextResolver;
    }

    public void setNextResolver(DataWeaver.LeafResolver nextResolver) {
        this.nextResolver = nextResolver;
    }

    /**
     * Unchecked cast: a wrong type fails with ClassCastException only where the caller uses the
     * result.
     */
    public <T> T getHolder(Class<T> t) {
        return (T) holder;
    }

    public Object getParameter(String key) {
        return this.params.get(key);
    }

    public void setParameter(String key,Object param){
        this.params.put(key,param);
    }

    public Map<String, Object> getParammters() {
        return this.params;
    }

    /**
     * The copy shares this params map, so parameters set by any step are seen by all, and it
     * starts with no next resolver.
     */
    public DataContext clone(Object holder){
        return new DataContext(holder,this.params);
    }
}
