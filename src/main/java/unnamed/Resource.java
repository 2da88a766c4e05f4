package unnamed;

/**
 * Wraps a loaded value together with its size, and recycle releases what it holds.
 */
public interface Resource<Z> {
    /**
     * Returns the enclosed resource.
     */
    Z get();

    /**
     * Returns the size of the resource.
     */
    int getSize();

    /**
     * Cleans up and recycles internal resources.
     */
    void recycle();
}
