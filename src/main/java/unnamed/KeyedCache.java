/*
 * Caches values under a pooled composite key made of an object plus a width and a height. Key
 * objects come from one static pool shared by all instances. get borrows a key, looks it up and
 * returns it to the pool at once. put hands its key to the BoundedCache, which keeps it until
 * eviction, when onItemEvicted returns it to the pool.
 */
package unnamed;

import java.util.Queue;

public class KeyedCache<A, B> {
    public final BoundedCache<CacheKey<A>, B> cache;

    public KeyedCache(int capacity) {
        cache = new BoundedCache<CacheKey<A>, B>(capacity) {
            @Override
            public void onItemEvicted(CacheKey<A> key, B value) {
                // The cache owns each stored key, so it goes back to the pool only once its entry
                // is evicted.
                key.recycle();
            }
        };
    }

    public B get(A a, int width, int height) {
        CacheKey<A> key = CacheKey.obtain(a, width, height);
        // The lookup key is a fresh or recycled object, and matching relies on equals and
        // hashCode, not identity.
        B result = cache.get(key);
        key.recycle();
        return result;
    }

    public void put(A a, int width, int height, B b) {
        CacheKey<A> key = CacheKey.obtain(a, width, height);
        cache.put(key, b);
    }

    public static final class CacheKey<A> {
        /**
         * Static, so every KeyedCache regardless of type arguments shares this pool.
         */
        public static final Queue<CacheKey<?>> pool = QueueFactory.createQueue(0);
        public A key;
        public int width;
        public int height;

        public static <A> CacheKey<A> obtain(A key, int width, int height) {
            CacheKey<A> result = (CacheKey<A>) pool.poll();
            if (result == null) {
                result = new CacheKey<A>();
            }
            result.init(key, width, height);
            return result;
        }

        public final void init(A key, int width, int height) {
            this.key = key;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CacheKey) {
                CacheKey<?> other = (CacheKey<?>) o;
                // Needs a non-null key, since both equals and hashCode call methods on it.
                return width == other.width && height == other.height && key.equals(other.key);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = height;
            result = 31 * result + width;
            result = 31 * result + key.hashCode();
            return result;
        }

        public void recycle() {
            pool.offer(this);
        }
    }
}
