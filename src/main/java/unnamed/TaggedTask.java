/*
 * Base for tasks that carry a fixed tag and an optional callback, null by default.
 */
package unnamed;

public abstract class TaggedTask {
    public final String tag;

    public Runnable callback = null;

    public TaggedTask(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }
}
