/*
 * Maps each key to a stack of values and keeps the groups on a circular doubly linked list around
 * a sentinel head, with a HashMap for direct lookup. put pushes onto the key's group and inserts
 * any new group right after head. get pops from the key's group and moves that group to just
 * before head. removeLast walks forward from head.next and pops the first value it finds, so
 * groups recently touched by get are tried last.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedLinkedMap<K extends Keyable, V> {
    public final Node<K, V> head = new Node<>();
    public final Map<K, Node<K, V>> keyToNode = new HashMap<>();

    /**
     * Returns null when the key has no values, but still leaves an empty group for it. For a key
     * already present, the caller's key is recycled because the stored equal key is kept.
     */
    public V get(K key) {
        Node<K, V> node = keyToNode.get(key);
        if (node == null) {
            node = new Node<>(key);
            keyToNode.put(key, node);
        } else {
            key.recycle();
        }
        moveToFront(node);
        return node.pop();
    }

    public final void moveToFront(Node<K, V> node) {
        // Unlinking a new node has no effect, because a new node points to itself in both
        // directions.
        unlinkNode(node);
        node.next = head;
        node.prev = head.prev;
        linkNode(node);
    }

    public void put(K key, V value) {
        Node<K, V> node = keyToNode.get(key);
        if (node == null) {
            node = new Node<>(key);
            addToTail(node);
            keyToNode.put(key, node);
        } else {
            key.recycle();
        }
        node.add(value);
    }

    public final void addToTail(Node<K, V> node) {
        unlinkNode(node);
        node.next = head.next;
        node.prev = head;
        linkNode(node);
    }

    public static <K, V> void unlinkNode(Node<K, V> node) {
        Node<K, V> next = node.next;
        next.prev = node.prev;
        node.prev.next = next;
    }

    public static <K, V> void linkNode(Node<K, V> node) {
        node.prev.next = node;
        node.next.prev = node;
    }

    /**
     * Example: put(A,1) then put(B,2) gives head->B->A, so removeLast pops 2 from B. Empty groups
     * it passes are unlinked, removed from keyToNode and have their keys recycled. unlinkNode
     * leaves last.next intact, so the walk continues, and the method returns null once every group
     * is empty.
     */
    public V removeLast() {
        Node<K, V> last = head.next;
        while (!last.equals(head)) {
            V removed = last.pop();
            if (removed != null) {
                return removed;
            }
            unlinkNode(last);
            keyToNode.remove(Node.keyOf(last));
            Keyable key = (Keyable) Node.keyOf(last);
            key.recycle();
            last = last.next;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hasAnyPrinted = false;
        for (Node<K, V> last = head.prev; !last.equals(head); last = last.prev) {
            hasAnyPrinted = true;
            sb.append('{')
                    .append(Node.keyOf(last))
                    .append(':')
                    .append(last.size())
                    .append("}, ");
        }
        if (hasAnyPrinted) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }
    public static class Node<K, V> {
        public final K key;
        public Node<K, V> next = this;
        public Node<K, V> prev = this;
        public List<V> values;

        public Node() {
            this(null);
        }

        public Node(K key) {
            this.key = key;
        }

        public void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }

        public V pop() {
            final int valueSize = size();
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }

        public static Object keyOf(Node node) {
            return node.key;
        }
    }
}
