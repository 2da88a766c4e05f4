/*
 * Callback interface with one method, onReturn, that takes and returns nothing.
 */
package unnamed;

public interface PayReturnListener {
    void onReturn();
}
