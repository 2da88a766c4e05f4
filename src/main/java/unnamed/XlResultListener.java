/*
 * Listener with two callbacks: one for an XlResultBean and one for an ActionBean.
 */
package unnamed;

import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.XlResultBean;

public interface XlResultListener {
    void onResult(XlResultBean result);

    void onAction(ActionBean action);
}
