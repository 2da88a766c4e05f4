/*
 * Callback interface with one argument-free method, onComplete.
 */
package unnamed;

public interface RefreshCallback {
    void onComplete();
}
