/*
 * Read-only Gson target for an order-creation answer. orderData is a nested object whose fields,
 * timestamp included, are all text and have getters only. It is null when its key is absent. Field
 * names such as packagevalue must match the JSON keys for Gson to fill them.
 */
package com.lz.localgamefylxl.bean;

/** Answer of the WeChat createOrder. */
public class WxPayCreateOrderBean {
    private int status;
    private OrderDataBean orderData;

    public int getStatus() { return status; }
    public OrderDataBean getOrderData() { return orderData; }

    public static class OrderDataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String packagevalue;
        private String noncestr;
        private String timestamp;
        private String sign;
        private String orderid;

        public String getAppid() { return appid; }
        public String getPartnerid() { return partnerid; }
        public String getPrepayid() { return prepayid; }
        public String getPackagevalue() { return packagevalue; }
        public String getNoncestr() { return noncestr; }
        public String getTimestamp() { return timestamp; }
        public String getSign() { return sign; }
        public String getOrderid() { return orderid; }
    }
}
