/*
 * Read-only Gson target for the VIP product list. items is null when absent. In each item, the
 * prices nprice and oprice, the canbuy flag, buymsg and tag are all kept as text, so callers parse
 * and compare strings.
 */
package com.lz.localgamefylxl.bean;

import java.util.List;

/** Answer of getVipWares. */
public class VipWaresBean {
    private int status;
    private List<ItemsBean> items;

    public int getStatus() { return status; }
    public List<ItemsBean> getItems() { return items; }

    public static class ItemsBean {
        private String waresid;
        private String waresname;
        private String nprice;
        private String oprice;
        private String canbuy;
        private String buymsg;
        private String tag;

        public String getWaresid() { return waresid; }
        public String getWaresname() { return waresname; }
        public String getNprice() { return nprice; }
        public String getOprice() { return oprice; }
        public String getCanbuy() { return canbuy; }
        public String getBuymsg() { return buymsg; }
        public String getTag() { return tag; }
    }
}
