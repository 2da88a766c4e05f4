/*
 * Plain themed dialog with the ad loading layout. AdPlanManager creates a new one for each reward
 * attempt and dismisses it on every outcome.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.lz.localgamefylxl.R;

/**
 * The dialog shown while a reward ad loads.
 */
public class AdLoadingDialog extends Dialog {
    public AdLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_ad_loading);
    }
}
