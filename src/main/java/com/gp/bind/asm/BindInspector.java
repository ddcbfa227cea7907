/*
 * Reads a class's bytecode with ASM through BindVisitor and grows a TrunkLink tree: the class is
 * the trunk, and each field's annotated or declared type becomes a branch inspected recursively.
 * Every inspector in one tree shares a TraverseContext holding the keys on the current path and
 * hashes of the ancestor-descendant pairs recorded so far. A class gets priority -1 when it lacks
 * the component annotation below the trunk, repeats a path key, reverses an earlier pair, or
 * exceeds the depth limit.
 */
package com.gp.bind.asm;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.gp.common.TriPair;
import com.gp.common.TrunkLink;
import com.gp.util.BaseUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.objectweb.asm.ClassReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindInspector {
  static Logger LOGGER = LoggerFactory.getLogger(BindInspector.class);

  TrunkLink<BindInfo> pair;
  TraverseContext context = new TraverseContext();

  class TraverseContext{
    int depth = 2000;
    Stack<BindKey> bindStack = new Stack<BindKey>();
    Set<Integer> bindSet = Sets.newHashSet();
    int currDepth() {
      return bindStack.size();
    }
    /**
     * Always pushes, even on rejection, so each call needs one pop. For each key on the stack it
     * records the pair (ancestor, new); finding the reversed pair means the new key was earlier an
     * ancestor of this one, as with A and B referencing each other. Example: with depth 2 and two
     * keys stacked, the push makes size 3 and returns false.
     */
    boolean pushBind(BindKey bind) {
      // try to prevent like A<->B with A-B, B-A test
      boolean collide = false;
      boolean circle = false;
      Iterator<BindKey> iterator = bindStack.iterator();
      Set<Integer> directs = Sets.newHashSet();
      while(iterator.hasNext()) {
        BindKey e = iterator.next();
        int forward = Objects.hashCode(e.hashCode(), bind.hashCode());
        int backward = Objects.hashCode(bind.hashCode(), e.hashCode());
        if(bindSet.contains(backward)) {
          collide = true;
          break;
        }
        if(e.match(bind)) {
          circle = true;
          break;
        }
        directs.add(forward);
      }
      bindSet.addAll(directs);
      bindStack.push(bind);
      return !(collide || circle || bindStack.size() > this.depth);
    }
    void popBind() {
      bindStack.pop();
    }
  }

  public BindInspector(Class<?> trunkClazz) {
    BindInfo trunk = new BindInfo();
    trunk.setClazz(trunkClazz);
    pair = new TrunkLink<BindInfo>();
    pair.setTrunk(trunk);
    context = new TraverseContext();
  }
  protected BindInspector(Class<?> trunkClazz, TraverseContext context) {
    BindInfo trunk = new BindInfo();
    trunk.setClazz(trunkClazz);
    pair = new TrunkLink<BindInfo>();
    pair.setTrunk(trunk);
    this.context = context;
  }

  public TrunkLink<BindInfo> getTrunk() {
    return pair;
  }
  public void setTrunk(BindInfo trunk) {
    if(pair == null) {
      pair = new TrunkLink<BindInfo>();
    }
    pair.setTrunk(trunk);
  }

  /**
   * Depths below 1 become 1, so only the trunk can be pushed; any branch push makes the stack size
   * 2 and fails.
   */
  public TrunkLink<BindInfo> inspect(int depth) {
    context.depth = Math.max(1, depth);
    return inspect();
  } 

  public TrunkLink<BindInfo> inspect() {
    BindInfo tbind = pair.getTrunk();
    try {
      String className = tbind.getClazz().getName();
      if(LOGGER.isDebugEnabled())
        LOGGER.debug("inspect class: {}",className);

      // An unreadable class logs the IOException and returns the trunk with priority -1 and no
      // branches.
      ClassReader classReader = new ClassReader(className);
      BindVisitor bindVisitor = new BindVisitor();

      /**
       * CV.accept(ClassReader->visit|visitAnnotation|visitField)
       * 
       * CV.classWriter -> CV.accept(CV#visit|CV#visitAnnotation|CV#visitField|...) -> 
       *    toBytes / AV.accept() -> FV.accept()
       * 
       * CV.visit(access, name, sign, superName, faces) // construct class
       * CV.visitAnnotation(desc, visible) // annos on class
       * CV.visitField(access, name, desc, sign, value) //  for top field
       * 
       * AV.visit(key, value) // key-val
       * AV.visitXxx(key, ...)
       */
      classReader.accept(bindVisitor, 0);

      tbind.setPriority(BaseUtils.nullToZero(bindVisitor.priority));
      if(!bindVisitor.isBeanCompo) {
        tbind.bindable = false;
        // A non-empty stack means this is a branch; only the trunk is inspected without the
        // annotation.
        if(context.currDepth() >= 1) {
          // Only to bind BindComponent annotate class
          tbind.setPriority(-1);
          return pair;
        }
      }

      try {
        String type = Strings.isNullOrEmpty(bindVisitor.type)? className:bindVisitor.type;
        BindKey bindKey = new BindKey(type, bindVisitor.key);

        tbind.setBindKey(bindKey);
        // The finally block pops even a rejected push; the early return above happens before any
        // push.
        boolean ok = context.pushBind(bindKey);
        if(!ok) {
          tbind.setPriority(-1);
          return pair;
        }

        List<TriPair<String, String,String>> autowires = bindVisitor.autowires;
        if(!autowires.isEmpty()) {
          // Branches inspected here see this key on the stack as an ancestor.
          traverse(autowires);
        }
      }finally {
        context.popBind();
      }
    } catch (IOException e) {
      LOGGER.error("Fail read class", e);
    }
    return pair;
  }

  /**
   * Tries each field's annotation type first, falling back to its declared class when no type was
   * given or the result has priority -1; java.lang.Object is never inspected. Results are added
   * whatever their priority, and a missing class, such as a primitive declared type, is logged and
   * skipped.
   */
  private void traverse(List<TriPair<String,String,String>> autowires) {
    Iterator<TriPair<String, String, String>> iterator = autowires.listIterator();
    while(iterator.hasNext()) {
      TriPair<String, String, String> branch = iterator.next();
      String bindClass = branch.getLeft();
      String bindKey = branch.getMiddle();
      String bindType = branch.getRight();

      if(!Strings.isNullOrEmpty(bindType) && !Objects.equal(bindType,bindClass)) {
        LOGGER.warn("Bind type({}) and class({}) not same", bindType, bindClass);
      }
      try {
        TrunkLink<BindInfo> bpair = null;
        Class<?> branchClazz = null;

        if(!Strings.isNullOrEmpty(bindType)) {
          branchClazz = Class.forName(bindType);
          // pass context to branch inspector
          BindInspector branchInsp = new BindInspector(branchClazz, context);
          bpair = branchInsp.inspect();
        }
        // fall-down to "bindClass" field
        if(bpair == null || bpair.getTrunk().getPriority() == -1) {
          LOGGER.warn("Bind type({}) has no BindComponent anno", bindType);
          if(!Objects.equal("java.lang.Object", bindClass)) {
            branchClazz = Class.forName(bindClass);
            BindInspector branchInsp = new BindInspector(branchClazz, context);
            bpair = branchInsp.inspect();
          }
        }
        if(bpair != null) {
          pair.addBranch(bpair);
        }
      } catch (ClassNotFoundException e) {
        LOGGER.error("Fail find class", e);
      }
    }
  }
}
