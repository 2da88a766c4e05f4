/*
 * Recycles objects: acquire polls the queue or falls back to createItem, and release hands items
 * back to it.
 */
package unnamed;

import java.util.Queue;

public abstract class ObjectPool<T extends Keyable> {
    public final Queue<T> pool = QueueFactory.createQueue(20);

    public T acquire() {
        T item = pool.poll();
        return item == null ? createItem() : item;
    }

    public void release(T data) {
        // Once twenty items are held, further released items are dropped.
        if (pool.size() < 20) pool.offer(data);
    }

    public abstract T createItem();
}
