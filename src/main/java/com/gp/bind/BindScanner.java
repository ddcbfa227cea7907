/*
 * Acts as a shared bean container. One lazily created instance keeps a pool of objects keyed by
 * BindKey and a pool of before and after hooks. scanPackage finds classes marked with
 * BindComponent, sorts their BindInfo records and builds each one. newBean builds a class together
 * with the dependency tree that BindInspector reports for it. Building runs construction, the
 * before hook, pooling, injection of BindAutowired fields, the after hook and the monitor, in that
 * order. Lookups go through locateMatch under the strategy read from configuration. Hooks, the
 * monitor and the priority setter are read only when a bean is built, so they must be set before
 * scanning to reach scanned beans.
 */
package com.gp.bind;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.reflect.ClassPath;
import com.google.common.reflect.ClassPath.ClassInfo;
import com.gp.bind.asm.BindInfo;
import com.gp.bind.asm.BindInspector;
import com.gp.bind.asm.BindKey;
import com.gp.common.GeneralConfig;
import com.gp.common.TrunkLink;
import com.gp.util.BaseUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindScanner {

    /**
     * Stage names paired with a BindKey inside HookKey, so one key can carry a separate hook for
     * each stage.
     */
    private static final String BIND_BEFORE = "before";
    private static final String BIND_AFTER = "after";
    static Logger LOGGER = LoggerFactory.getLogger(BindScanner.class);
    /**
     * Created on first call to instance() and then reused.
     */
    private static BindScanner instance;
    /**
     * Holds one consumer per HookKey; registering again with an equal key and stage replaces the
     * earlier consumer.
     */
    private final Map<HookKey, Consumer<Object>> triggerPool = Maps.newHashMap();
    /**
     * Holds one object per BindKey; putIfAbsent is used everywhere, so the first object stored
     * under a key keeps it.
     */
    private final Map<BindKey, Object> beanPool = Maps.newHashMap();
    /**
     * Accepted values of system.bind.strategy; STRTG_KEY is also the fallback.
     */
    public static final String STRTG_KEY = "KEY";
    public static final String STRTG_CLASS = "CLASS";
    // define match strategy
    final public String strategy;
    /**
     * Called with the class and the object each time a bean is newly stored in beanPool; the
     * default does nothing.
     */
    private BiConsumer<Class<?>, Object> defaultMonitor = (clazz, object) -> {

    };
    /**
     * Consulted by scanPackage only when the annotation priority is 0; a null result leaves the
     * priority at 0.
     */
    private Function<Class<?>, Integer> defaultPriority = t -> 0;

    /**
     * The config value is upper-cased before checking, so "class" becomes CLASS, while a missing
     * value (made "") or any other text falls back to KEY.
     */
    private BindScanner() {
        String val = GeneralConfig.getStringByKey("system.bind.strategy");
        val = Strings.nullToEmpty(val);
        val = val.toUpperCase();
        strategy = BaseUtils.equalOne(val, STRTG_KEY, STRTG_CLASS) ? val : STRTG_KEY;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized BindScanner instance() {
        if (instance == null) {
            instance = new BindScanner();
        }
        return instance;
    }

    public String getStrategy() {
        return this.strategy;
    }

    /**
     * Affects only beans pooled after this call.
     */
    public void setBeanMonitor(BiConsumer<Class<?>, Object> defaultMonitor) {
        this.defaultMonitor = defaultMonitor;
    }

    /**
     * Affects only classes scanned after this call.
     */
    public void setPrioritySetter(Function<Class<?>, Integer> defaultPriority) {
        this.defaultPriority = defaultPriority;
    }

    /**
     * The consumer gets the fresh instance before it is pooled and before its fields are injected;
     * getHooker finds it by match, not by equality.
     */
    public void setBindBefore(BindKey bindKey, Consumer<Object> trigger) {
        HookKey hookKey = new HookKey(bindKey, BIND_BEFORE);
        this.triggerPool.put(hookKey, trigger);
    }

    /**
     * The consumer gets the instance after field injection and before the monitor is told.
     */
    public void setBindAfter(BindKey bindKey, Consumer<Object> trigger) {
        HookKey hookKey = new HookKey(bindKey, BIND_AFTER);
        this.triggerPool.put(hookKey, trigger);
    }

    /**
     * The key carries no type, so nothing can be built here: without a pooled match the result is
     * null.
     */
    public <T> T getBean(String key) {
        BindKey bindKey = new BindKey(null, key);
        BindKey realKey = locateMatch(bindKey);
        if (null == realKey) {
            return null;
        }
        return getBean(realKey);
    }

    /**
     * A pooled match is returned directly; without one, getBean(BindKey) may construct a bean of
     * this class through newBean.
     */
    public <T> T getBean(Class<T> typeClass) {
        BindKey bindKey = new BindKey(typeClass.getName(), null);
        BindKey realKey = locateMatch(bindKey);
        T rtv = null;
        if (null == realKey) {
            rtv = getBean(bindKey);
        } else {
            rtv = (T) this.beanPool.get(realKey);
        }
        return rtv;
    }

    /**
     * Looks up the exact key first; only a key with a type name can fall back to building, and
     * newBean may still return null.
     */
    public <T> T getBean(BindKey bindKey) {
        T rtv = (T) this.beanPool.get(bindKey);
        if (rtv == null && !Strings.isNullOrEmpty(bindKey.getType())) {
            try {
                // Not pooled yet: try to build a new bean of the key type
                Class<?> typeClass = Class.forName(bindKey.getType());
                rtv = (T) this.newBean(typeClass);
            } catch (ClassNotFoundException e) {
                LOGGER.error("class not found", e);
            }
        }
        return rtv;
    }

    /**
     * Under KEY, a request with a non-empty key searches keyed entries first. It then falls back
     * to all entries, which is also the only search under CLASS. When several keys match, the one
     * returned depends on HashMap iteration order.
     */
    private BindKey locateMatch(BindKey bindKey) {
        BindKey realKey = null;
        Set<BindKey> keys = this.beanPool.keySet();
        if (Objects.equals(this.strategy, STRTG_KEY)) {
            // Key strategy: prefer beans registered with a non-empty key
            if (!Strings.isNullOrEmpty(bindKey.getKey())) {
                Set<BindKey> keySubset = keys.stream().filter(k -> !Strings.isNullOrEmpty(k.getKey())).collect(Collectors.toSet());
                realKey = keySubset.stream().filter(bindKey::match).findFirst().orElse(null);
            }
            if (null != realKey) {
                return realKey;
            }
        }
        realKey = keys.stream().filter(bindKey::match).findFirst().orElse(null);
        return realKey;
    }

    /**
     * Stores the object without hooks or field injection; returns false and leaves the pool
     * unchanged if the key is already taken.
     */
    public boolean setBean(BindKey bindKey, Object beanObject) {
        boolean cached = this.beanPool.putIfAbsent(bindKey, beanObject) == null;
        if (cached) {
            this.defaultMonitor.accept(beanObject.getClass(), beanObject);
        }
        return cached;
    }

    /**
     * A null class yields false; otherwise the key holds only the class name.
     */
    public boolean setBean(Class<?> clazz, Object beanObject) {
        if (null == clazz) {
            return false;
        }
        BindKey bindKey = new BindKey(clazz.getName(), null);
        return setBean(bindKey, beanObject);
    }

    /**
     * The class name is resolved first; if it cannot be loaded, the error is logged and nothing is
     * stored.
     */
    public void setBean(String clazz, Object beanObject) {
        try {
            setBean(Class.forName(clazz), beanObject);
        } catch (ClassNotFoundException e) {
            LOGGER.error("Fail find bean", e);
        }
    }

    /**
     * Packages are scanned one after another, so beans pooled from an earlier package are already
     * visible when a later package injects its fields.
     */
    public void scanPackages(String... pkgs) {
        if (null == pkgs) {
            return;
        }
        for (String pkg : pkgs) {
            LOGGER.warn("Traversing package [{}] for services", pkg);
            this.scanPackage(pkg);
        }
    }

    /**
     * Collects all candidates before building any, so they can be built in sorted order. An
     * IOException while reading the class path returns before any bean is built.
     */
    public void scanPackage(String pkg) {
        List<BindInfo> sortList = Lists.newArrayList();
        try {
            // Reads classes visible to the system class loader only.
            ClassPath clzpath = ClassPath.from(ClassLoader.getSystemClassLoader());
            Set<ClassInfo> allClasses = clzpath.getTopLevelClassesRecursive(pkg);
            for (ClassInfo cinfo : allClasses) {
                Class<?> clazz = cinfo.load();
                BindComponent anno = clazz.getAnnotation(BindComponent.class);
                if (null == anno) {
                    continue;
                }
                // Classes without a no-argument constructor are skipped without a log entry.
                if (!hasDefaultConstructor(clazz)) {
                    continue;
                }
                // With no explicit type, the class binds under its own name. An explicit type must
                // be a supertype of the class: Foo implements Runnable with type = Runnable.class
                // binds under "java.lang.Runnable", while an unrelated type is skipped with a
                // warning.
                Class<?> type = Objects.equals(anno.type(), Object.class) ? clazz : anno.type();
                if (!type.isAssignableFrom(clazz)) {
                    LOGGER.warn("Ignore cos of bean:{} is not assignable from {}", type, clazz);
                    continue;
                }
                BindInfo beanInfo = new BindInfo();
                beanInfo.setClazz(clazz);
                beanInfo.setPriority(anno.priority());
                // Priority 0 counts as unset, so defaultPriority may supply one.
                if (beanInfo.getPriority() == 0) {
                    Integer priority = this.defaultPriority.apply(clazz);
                    if (null != priority) {
                        beanInfo.setPriority(priority);
                    }
                }
                // The annotation key defaults to "", so unkeyed components get an empty key.
                BindKey bindKey = new BindKey(type.getName(), anno.key());
                beanInfo.setBindKey(bindKey);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("find class: {} for type:{} and key: {}", clazz.getName(), type.getName(), beanInfo.getBindKey());
                }
                sortList.add(beanInfo);
            }
        } catch (IOException e) {
            LOGGER.error("Fail to load all the classes", e);
            return;
        }
        // Beans are built in the order BindInfo's compareTo gives. Because pooling uses
        // putIfAbsent, the first one built for a shared BindKey owns that slot.
        Collections.sort(sortList);
        for (BindInfo sinfo : sortList) {
            LOGGER.debug("touch and initial bean: {}", sinfo.getClazz().getCanonicalName());
            // The returned object is not kept here; a built bean stays reachable only through
            // beanPool.
            buildBean(sinfo);
        }
    }

    /**
     * BindInspector turns the class into a tree of BindInfo records whose branches are built
     * before the trunk. A trunk priority of -1 makes this return null without building anything.
     */
    public <T> T newBean(Class<T> beanClazz) {
        BindInspector inspect = new BindInspector(beanClazz);
        TrunkLink<BindInfo> bindPair = inspect.inspect();
        BindInfo binfo = bindPair.getTrunk();
        if (binfo.getPriority() == -1) {
            return null;
        }
        return (T) buildBean(bindPair);
    }

    /**
     * Order: construct, before-hook, pool, inject fields, after-hook, monitor. The before-hook sees
     * unset fields. Pooling before injection lets two beans that inject each other find one
     * another; the monitor still sees only prepared beans. If the key is already taken, the new
     * object is still returned but not pooled. Exceptions thrown by hooks are not caught here.
     */
    private <T> T buildBean(BindInfo binfo) {
        try {
            Class<?> clazz = binfo.getClazz();
            // An interface passes hasDefaultConstructor because it declares no constructors, so it
            // is rejected here with a warning.
            if (Modifier.isAbstract(clazz.getModifiers()) || Modifier.isInterface(clazz.getModifiers())) {
                LOGGER.warn("Abstract or interface:[{}] not support bean instance", binfo.getBindKey());
                return null;
            }
            // Only the no-argument constructor is used. setAccessible lets private constructors
            // work, and a missing one ends in NoSuchMethodException, logged, with null returned.
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            Consumer<Object> before = this.getHooker(binfo.getBindKey(), BIND_BEFORE);
            if (before != null) {
                before.accept(object);
                LOGGER.debug("Apply consumer before bean:{}", binfo.getBindKey().toString());
            }
            boolean cached = this.beanPool.putIfAbsent(binfo.getBindKey(), object) == null;
            this.bindFields(object);
            Consumer<Object> after = this.getHooker(binfo.getBindKey(), BIND_AFTER);
            if (after != null) {
                after.accept(object);
                LOGGER.debug("Apply consumer after bean:{}", binfo.getBindKey().toString());
            }
            // The monitor is called only when this call pooled the object, not when the key
            // already held another one.
            if (cached) {
                defaultMonitor.accept(binfo.getClazz(), object);
            }
            return (T) object;
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            LOGGER.warn("Fail initialize [" + binfo.getBindKey() + "] as service", e);
        }
        return null;
    }

    /**
     * Fills every non-static, non-synthetic BindAutowired field, including private fields declared
     * in superclasses. A field whose bean cannot be found or built is left unchanged.
     */
    private void bindFields(Object targetBean) {
        Class<?> clazz = targetBean.getClass();
        Collection<Field> fields = Lists.newArrayList();
        // Walks up to, but not including, Object, so inherited fields are injected too.
        while (clazz != Object.class) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        fields.forEach((field) -> {
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                return;
            }
            BindAutowired anno = field.getAnnotation(BindAutowired.class);
            if (null == anno) {
                return;
            }
            Class<?> targetType = field.getType();
            // Field type plus annotation key by default; a non-Object type() replaces the type
            // name. For example, a Runnable field with type = Foo.class looks for Foo's name.
            BindKey bindKey = new BindKey(targetType.getName(), anno.key());
            if (!Object.class.equals(anno.type())) {
                targetType = anno.type();
                bindKey.setType(targetType.getName());
            }
            try {
                // Without a pooled match, the requested key itself is used so getBean can still
                // construct a bean of that type. The warning is logged even if that construction
                // then succeeds.
                BindKey realKey = this.locateMatch(bindKey);
                if (null == realKey) {
                    LOGGER.warn("Not found field bean [{} -> {}]", targetBean.getClass().getName(), targetType.getCanonicalName());
                    realKey = bindKey;
                }
                // Returns the pooled object for the exact key, or builds one through newBean when
                // the key has a type name.
                Object castValue = this.getBean(realKey);
                if (null == castValue) {
                    LOGGER.warn("Not found field bean [{} -> {}]", targetBean.getClass().getName(), targetType.getCanonicalName());
                    return;
                }
                // A value of the wrong type makes set throw IllegalArgumentException, which is
                // logged and leaves the field unset.
                field.setAccessible(true);
                field.set(targetBean, castValue);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                LOGGER.warn("Fail bind field bean [{} -> {}]", targetBean.getClass().getName(), field.getName(), e);
            }
        });
    }

    /**
     * Builds each branch recursively before the trunk, skipping branches marked -1 or already
     * pooled under their exact key. This way, dependencies are usually pooled by the time the
     * trunk's fields are injected. Branch results are kept only if their BindInfo is bindable.
     */
    private Object buildBean(TrunkLink<BindInfo> bindPair) {
        List<TrunkLink<BindInfo>> branches = bindPair.getBranches();
        if (null != branches && !branches.isEmpty()) {
            for (TrunkLink<BindInfo> branch : branches) {
                BindInfo branchBind = branch.getTrunk();
                Object exist = this.beanPool.get(branchBind.getBindKey());
                if (branchBind.getPriority() == -1 || exist != null) {
                    continue;
                }
                buildBean(branch);
            }
        }
        BindInfo binfo = bindPair.getTrunk();
        try {
            Class<?> clazz = binfo.getClazz();
            if (Modifier.isAbstract(clazz.getModifiers()) || Modifier.isInterface(clazz.getModifiers())) {
                LOGGER.warn("Abstract or interface:[{}] not support bean instance", binfo.getBindKey());
                return null;
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            Consumer<Object> before = this.getHooker(binfo.getBindKey(), BIND_BEFORE);
            if (before != null) {
                before.accept(object);
                LOGGER.debug("Apply consumer before bean:{}", binfo.getBindKey().toString());
            }
            // A bean that is not bindable is returned but never pooled, so each request builds a
            // fresh one. It is pooled before injection, as in buildBean(BindInfo).
            boolean cached = binfo.isBindable() && this.beanPool.putIfAbsent(binfo.getBindKey(), object) == null;
            this.bindFields(object);
            Consumer<Object> after = this.getHooker(binfo.getBindKey(), BIND_AFTER);
            if (after != null) {
                after.accept(object);
                LOGGER.debug("Apply consumer after bean:{}", binfo.getBindKey().toString());
            }
            if (cached) {
                defaultMonitor.accept(binfo.getClazz(), object);
            }
            return object;
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            LOGGER.warn("Fail initialize [" + binfo.getBindKey() + "] as service", e);
        }
        return null;
    }

    /**
     * getDeclaredConstructors is empty for interfaces, so length 0 counts as having a default
     * constructor.
     */
    private boolean hasDefaultConstructor(Class<?> clazz) {
        Constructor<?>[] allConstructors = clazz.getDeclaredConstructors();
        if (allConstructors.length == 0) {
            return true;
        }
        for (Constructor<?> ctor : allConstructors) {
            Class<?>[] pType = ctor.getParameterTypes();
            if (pType.length == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every hook instead of hashing, because lookup uses match rather than equality. Both
     * sides are HookKey, so the HookKey overload of match runs and the stage must match as well.
     */
    private Consumer<Object> getHooker(BindKey bindKey, String hook) {
        HookKey hookKey = new HookKey(bindKey, hook);
        for (Entry<HookKey, Consumer<Object>> entry : triggerPool.entrySet()) {
            if (entry.getKey().match(hookKey)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * A BindKey tagged with a hook stage, used as the key of triggerPool.
     */
    class HookKey extends BindKey {

        String hook;

        public HookKey(BindKey bindKey, String hook) {
            super(bindKey.getType(), bindKey.getKey());
            this.hook = hook;
        }

        public HookKey(String type, String key, String hook) {
            super(type, key);
            this.hook = hook;
        }

        /**
         * Overloads BindKey.match for HookKey arguments and adds an exact stage comparison.
         */
        public boolean match(HookKey bindKey) {
            return super.match(bindKey) && Objects.equals(this.hook, bindKey.hook);
        }

        // The stage takes part in equality, so the after trigger does not replace the before one.
        @Override
        public boolean equals(Object other) {
            return super.equals(other) && other instanceof HookKey && Objects.equals(this.hook, ((HookKey) other).hook);
        }

        /**
         * Mixes the stage into BindKey's hash, consistent with equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), this.hook);
        }

    }

}
