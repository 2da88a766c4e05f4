/*
 * Callback with a single method that hands over a UserAccountBean.
 */
package unnamed;

import com.lz.localgamefylxl.bean.UserAccountBean;

public interface LoginCallback {
    void onLogin(UserAccountBean bean);
}
