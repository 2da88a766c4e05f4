/*
 * Reads only the stored VIP flag from GamePrefs, with no network call, so the answer is as fresh
 * as the last value written.
 */
package unnamed;

import android.content.Context;

/** The VIP check every gate reads: the flag stored after a paid order or the server's VIP info. */
public class PurchaseChecker {
    public static boolean isPurchased(Context context) {
        return GamePrefs.getInstance(context).isVip();
    }
}
