/*
 * Declares a one-method callback whose sole hook, taking no arguments and returning nothing,
 * signals success.
 */
package unnamed;

public interface RewardCallback {
    void onSuccess();
}
