/*
 * Read-only Gson target. dk_items is null when absent, and each item holds only its dtime as
 * unparsed text.
 */
package com.lz.localgamefylxl.bean;

import java.util.List;

/** Answer of queryUserReport: the check-in days. */
public class TzReportBean {
    private int status;
    private List<DkItemsBean> dk_items;

    public int getStatus() { return status; }
    public List<DkItemsBean> getDk_items() { return dk_items; }

    public static class DkItemsBean {
        private String dtime;

        public String getDtime() { return dtime; }
    }
}
