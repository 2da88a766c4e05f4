/*
 * Maps a model class and a data class to a loader that is built on demand from registered
 * factories and cached per pair. getModelLoader checks the loader cache, then looks for a factory
 * under the exact model class or, failing that, any registered supertype, and caches the result or
 * a sentinel marking the miss. putFactory registers factories and empties the loader cache so
 * later lookups rebuild against the new set. The public lookup and registration methods are
 * synchronized on the registry, which guards both nested maps.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ModelLoaderRegistry {

    /**
     * Registered factories, keyed first by model class, then by data class.
     */
    public final Map<Class<?>, Map<Class<?>, ModelLoaderFactory<?, ?>>> factories =
            new HashMap<>();
    /**
     * Cache of built loaders with the same two-level keys; may hold NULL_LOADER for pairs with no
     * factory.
     */
    public final Map<Class<?>, Map<Class<?>, ModelLoader<?, ?>>> loaders =
            new HashMap<>();
    public final Context context;

    public ModelLoaderRegistry(Context context) {
        // Stores the application context, which is what every factory receives in createLoader.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null both for a cached sentinel and on a fresh miss. Factories may call back into
     * this method while building, as StringStreamLoaderFactory does for Uri to InputStream; the
     * lock is reentrant, so this works on the same thread. A factory that returns null leaves a
     * null cache entry, which reads as a miss, so that factory is asked again on the next call.
     */
    public synchronized <T, Y> ModelLoader<T, Y> getModelLoader(Class<T> modelClass,
                                                                Class<Y> dataClass) {
        ModelLoader<T, Y> loader = getCachedLoader(modelClass, dataClass);
        if (loader != null) {
            if (NULL_LOADER.equals(loader)) {
                return null;
            }
            return loader;
        }

        final ModelLoaderFactory<T, Y> factory = getFactory(modelClass, dataClass);
        if (factory != null) {
            loader = factory.createLoader(context, this);
            cacheLoader(modelClass, dataClass, loader);
        } else {
            cacheNullLoader(modelClass, dataClass);
        }

        return loader;
    }

    /**
     * Remembers that no factory matched, so repeated lookups skip the supertype scan until
     * putFactory clears the cache.
     */
    @SuppressWarnings("unchecked")
    public final <T, Y> void cacheNullLoader(Class<T> modelClass, Class<Y> dataClass) {
        cacheLoader(modelClass, dataClass, (ModelLoader<T, Y>) NULL_LOADER);
    }

    public final <T, Y> void cacheLoader(Class<T> modelClass, Class<Y> dataClass, ModelLoader<T, Y> loader) {
        Map<Class<?>, ModelLoader<?, ?>> dataClassToLoader = loaders.get(modelClass);
        if (dataClassToLoader == null) {
            dataClassToLoader = new HashMap<>();
            loaders.put(modelClass, dataClassToLoader);
        }
        dataClassToLoader.put(dataClass, loader);
    }


    @SuppressWarnings("unchecked")
    public final <T, Y> ModelLoader<T, Y> getCachedLoader(Class<T> modelClass, Class<Y> dataClass) {
        Map<Class<?>, ModelLoader<?, ?>> dataClassToLoader = loaders.get(modelClass);
        return dataClassToLoader != null ? (ModelLoader<T, Y>) dataClassToLoader.get(dataClass) : null;
    }

    // Cached in place of a loader when no factory matches a model/data class pair
    public static final ModelLoader<?, ?> NULL_LOADER = new ModelLoader<Object, Object>() {
        // The sentinel is never handed to callers by getModelLoader, so load is not expected to
        // run.
        @Override
        public LoadData<Object> load(Object model, int width, int height) {
            // 不应该调用到这个方法
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public String toString() {
            return "NULL_MODEL_LOADER";
        }
    };


    /**
     * Exact match first; otherwise the first registered model class that is a supertype of
     * modelClass and has a factory for dataClass. The scan follows HashMap order, so with several
     * matching supertypes the winner is not fixed. For example, with factories only under
     * CharSequence, a String lookup finds them here.
     */
    @SuppressWarnings("unchecked")
    public final <T, Y> ModelLoaderFactory<T, Y> getFactory(Class<T> modelClass, Class<Y> dataClass) {
        Map<Class<?>, ModelLoaderFactory<?, ?>> result = factories.get(modelClass);
        ModelLoaderFactory<T, Y> modelLoaderFactory = result != null ? (ModelLoaderFactory<T, Y>) result.get(dataClass) : null;
        if (modelLoaderFactory == null) {
            for (Class<?> registeredModelClass : factories.keySet()) {

                if (registeredModelClass.isAssignableFrom(modelClass)) {
                    Map<Class<?>, ModelLoaderFactory<?, ?>> dataClassToFactory = factories.get(registeredModelClass);
                    modelLoaderFactory =
                            dataClassToFactory != null
                                    ? (ModelLoaderFactory<T, Y>) dataClassToFactory.get(dataClass) : null;
                    if (modelLoaderFactory != null) {
                        break;
                    }
                }
            }
        }

        return modelLoaderFactory;
    }

    // Returns the replaced factory, or null if there was none or it is still registered elsewhere
    public synchronized <T, Y> ModelLoaderFactory<T, Y> putFactory(Class<T> modelClass, Class<Y> dataClass, ModelLoaderFactory<T, Y> factory) {
        // Clearing first drops cached loaders and NULL_LOADER markers that the new factory could
        // change.
        loaders.clear();
        Map<Class<?>, ModelLoaderFactory<?, ?>> dataClassToFactory = factories.get(modelClass);
        if (dataClassToFactory == null) {
            dataClassToFactory = new HashMap<>();
            factories.put(modelClass, dataClassToFactory);
        }

        final ModelLoaderFactory<?, ?> previous = dataClassToFactory.put(dataClass, factory);
        if (previous != null) {
            boolean isPreviousInUse = false;
            // One factory object may be registered under several pairs; it is returned only when
            // no pair still maps to it.
            for (Map<Class<?>, ModelLoaderFactory<?, ?>> classMap : factories.values()) {
                if (classMap.containsValue(previous)) {
                    isPreviousInUse = true;
                    break;
                }
            }

            if (!isPreviousInUse) {
                @SuppressWarnings("unchecked")
                final ModelLoaderFactory<T, Y> safePrevious = (ModelLoaderFactory<T, Y>) previous;
                return safePrevious;
            }
        }
        return null;
    }
}
