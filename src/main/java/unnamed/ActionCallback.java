/*
 * Callback that popup helpers call with optional arguments, such as a row index.
 */
package unnamed;

public interface ActionCallback {
    void onAction(Object ...args);
}
