/*
 * Builds a tree in which each node holds a value in trunk and a list of child nodes in branches.
 * The list is created lazily: every add or remove method creates an empty list first when it is
 * null. getChildren and hasChild only read it.
 */
package com.gp.common;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

public class TrunkLink<T> {

    private T trunk;
    private List<TrunkLink<T>> branches;

    public T getTrunk() {
        return trunk;
    }

    public void setTrunk(T trunk) {
        this.trunk = trunk;
    }

    public List<TrunkLink<T>> getBranches() {
        return branches;
    }

    public void setBranches(List<TrunkLink<T>> branches) {
        this.branches = branches;
    }

    public void addChild(T child) {
        if (null == this.branches) {
            this.branches = Lists.newArrayList();
        }
        TrunkLink<T> branch = new TrunkLink<>();
        branch.setTrunk(child);
        this.branches.add(branch);
    }

    public boolean removeChild(T child) {
        if (null == this.branches) {
            this.branches = Lists.newArrayList();
        }
        // Removes every branch whose value is the same object as child. This uses reference
        // identity, not equals, so an equal but distinct value is not removed.
        return this.branches.removeIf(tp -> tp.trunk == child);
    }

    public boolean addBranch(TrunkLink<T> branch) {
        if (null == this.branches) {
            this.branches = Lists.newArrayList();
        }
        return this.branches.add(branch);
    }

    public boolean removeBranch(TrunkLink<T> branch) {
        if (null == this.branches) {
            this.branches = Lists.newArrayList();
        }
        // TrunkLink does not override equals, so this removes only that exact node.
        return this.branches.remove(branch);
    }

    public List<T> getChildren() {
        if (this.branches == null) {
            // This returns null only when no list has ever been created. Once any add or remove
            // has run, it returns a list, which may be empty.
            return null;
        }
        return this.branches.stream().map(tp -> tp.trunk).collect(Collectors.toList());
    }

    public boolean hasChild() {
        // Handles both a null list and an empty list as having no children.
        return this.branches != null && !this.branches.isEmpty();
    }

}
