/*
 * Walks a tree of data loaders: a branch resolver returns an object or a collection wrapped in
 * DataWrapper, and during its resolve call it may name a next resolver on its context. Each
 * returned item becomes the holder of a fresh context sharing the same parameters and is handed to
 * that next resolver, recursively until a resolver names none. Collection items are processed
 * concurrently with CompletableFuture.runAsync and awaited before returning; a single object is
 * processed on the calling thread.
 */
package com.gp.info;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DataWeaver {

    protected interface BaseResolver {

        /**
         * Lets the walker cast to the right resolver type before calling resolve.
         */
        boolean isBranch();
    }

    @FunctionalInterface
    public interface BranchResolver<T> extends BaseResolver {

        DataWrapper<T> resolve(DataContext context);

        @Override
        default public boolean isBranch() {
            return true;
        }
    }

    @FunctionalInterface
    public interface LeafResolver extends BaseResolver {

        void resolve(DataContext param);

        @Override
        default public boolean isBranch() {
            return false;
        }
    }

    /**
     * Holds either a collection or a single object; collectFlag records which factory built it.
     */
    public static class DataWrapper<T> {

        private Collection<T> collect;
        private T object;

        boolean collectFlag;

        private DataWrapper() {
        }

        public T getObjectData() {
            return object;
        }

        public Collection<T> getCollectData() {
            return collect;
        }

        public boolean isCollection() {
            return collectFlag;
        }

        /**
         * True only when neither is set, so wrapObject(null) is empty but wrapCollect of an empty
         * list is not.
         */
        public boolean isEmpty() {
            return collect == null && object == null;
        }

        public static <T> DataWrapper<T> wrapObject(T object) {
            DataWrapper<T> rtv = new DataWrapper<T>();
            rtv.object = object;
            rtv.collectFlag = false;
            return rtv;
        }

        public static <T> DataWrapper<T> wrapCollect(Collection<T> collection) {
            DataWrapper<T> rtv = new DataWrapper<T>();
            rtv.collect = collection;
            rtv.collectFlag = true;
            return rtv;
        }
    }


    public static <T> Collection<T> resolveCollect(BranchResolver<T> listResolver) {
        return resolveCollect(listResolver, new DataContext());
    }

    /**
     * Returns null for a null or empty wrapper, throws UnsupportedOperationException for a single
     * object, and otherwise returns the collection after every item's chain has finished.
     */
    public static <T> Collection<T> resolveCollect(BranchResolver<T> listResolver, DataContext context) {

        DataWrapper<T> rtv = listResolver.resolve(context);

        if (rtv == null || rtv.isEmpty()) {
            return null;
        }

        // Read only after resolve, because the resolver itself sets the next step on this context.
        BaseResolver nextResolver = context.getNextResolver();

        if (!rtv.isCollection()) {
            throw new UnsupportedOperationException("expect Collection object");
        }

        if (nextResolver != null && rtv.isCollection()) {

            List<CompletableFuture<Void>> futures = Lists.newArrayList();

            for (T t : rtv.getCollectData()) {

                // Each item gets its own context, so concurrent items do not overwrite each
                // other's holder or next resolver.
                final DataContext rctx = context.clone(t);

                // runAsync without an executor uses the common ForkJoinPool.
                CompletableFuture<Void> cf = CompletableFuture.runAsync(() -> {

                    if (nextResolver != null) {
                        if (nextResolver.isBranch()) {
                            tryResolve((BranchResolver) nextResolver, rctx);
                        } else {
                            tryResolve((LeafResolver) nextResolver, rctx);
                        }
                    }
                });

                futures.add(cf);
            }

            // Blocks until every item finishes; a failed item is thrown on as a CompletionException,
            // and an interrupt during the wait stays set on the thread.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();
        }

        return rtv.getCollectData();
    }


    public static <T> T resolveObject(BranchResolver<T> objResolver) {
        return resolveObject(objResolver, new DataContext());
    }

    /**
     * Like resolveCollect but for a single object, whose chain runs on the calling thread before
     * the object is returned.
     */
    public static <T> T resolveObject(BranchResolver<T> objResolver, DataContext context) {

        DataWrapper<T> rtv = objResolver.resolve(context);

        if (rtv == null || rtv.isEmpty()) {
            return null;
        }

        BaseResolver nextResolver = context.getNextResolver();

        if (rtv.isCollection()) {
            throw new UnsupportedOperationException("expect a simple object");
        }

        if (nextResolver != null && !rtv.isCollection()) {
            final DataContext rctx = context.clone(rtv.getObjectData());

            if (nextResolver.isBranch()) {
                tryResolve((BranchResolver) nextResolver, rctx);
            } else {
                tryResolve((LeafResolver) nextResolver, rctx);
            }
        }

        return rtv.getObjectData();
    }

    /**
     * Recursive step for branch resolvers: an empty result ends this path, collection items fan
     * out in parallel, and a single object continues inline.
     */
    private static <T> void tryResolve(BranchResolver<T> objResolver, DataContext context) {

        DataWrapper<T> rtv = objResolver.resolve(context);

        if (rtv == null || rtv.isEmpty()) {
            return;
        }


        BaseResolver nextResolver = context.getNextResolver();

        if (nextResolver != null && rtv.isCollection()) {

            List<CompletableFuture<Void>> futures = Lists.newArrayList();

            for (T t : rtv.getCollectData()) {

                final DataContext rctx = context.clone(t);

                CompletableFuture<Void> cf = CompletableFuture.runAsync(() -> {

                    if (nextResolver.isBranch()) {
                        tryResolve((BranchResolver) nextResolver, rctx);
                    } else {
                        tryResolve((LeafResolver) nextResolver, rctx);
                    }
                });

                futures.add(cf);
            }

            CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();
        } else if (nextResolver != null && !rtv.isCollection()) {

            final DataContext rctx = context.clone(rtv.getObjectData());

            if (nextResolver.isBranch()) {
                tryResolve((BranchResolver) nextResolver, rctx);
            } else {
                tryResolve((LeafResolver) nextResolver, rctx);
            }
        }
    }

    /**
     * A resolver the leaf chains runs on a copy of the context, with the same holder and
     * parameters and no next resolver.
     */
    private static <T> void tryResolve(LeafResolver objResolver, DataContext context) {
        objResolver.resolve(context);

        // Read after resolve, so a leaf can chain another leaf, or a branch that loads more data,
        // for the same holder.
        BaseResolver nextResolver = context.getNextResolver();
        final DataContext rctx = context.clone(context.getHolder(Object.class));

        if (nextResolver != null && nextResolver.isBranch()) {
            tryResolve((BranchResolver) nextResolver, rctx);
        } else if (nextResolver != null) {
            tryResolve((LeafResolver) nextResolver, rctx);
        }
    }
}
