/*
 * Holds a ranking response. Top-level values are a status, a message, a cjtype and a total user
 * count. It also holds a list of ItemsBean rows and a MyinfoBean with user_cj, user_rank, headurl
 * and nickname. ItemsBean is the row type RankAdapter binds. Every accessor stores and returns its
 * value as given.
 */
package com.lz.localgamefylxl.bean;

import java.util.List;

public class RankBean {

    /**
     * The count is kept as a String, so callers must parse it if they need a number.
     */
    private String total_user_cnt;
    private String msg;
    private int status;
    private MyinfoBean myinfo;
    /**
     * RankAdapter does not read this field; it gets its cj type only through setCjType.
     */
    private String cjtype;
    /**
     * Null until set. getItems returns the stored list itself, not a copy.
     */
    private List<ItemsBean> items;

    public String getCjtype() {
        return cjtype;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getMsg() {
        return msg;
    }

    public MyinfoBean getMyinfo() {
        return myinfo;
    }

    public int getStatus() {
        return status;
    }

    public String getTotal_user_cnt() {
        return total_user_cnt;
    }

    public void setCjtype(String cjtype) {
        this.cjtype = cjtype;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMyinfo(MyinfoBean myinfo) {
        this.myinfo = myinfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal_user_cnt(String total_user_cnt) {
        this.total_user_cnt = total_user_cnt;
    }

    /**
     * RankAdapter compares rank with "1", "2" and "3" as strings. It URL-decodes headurl and
     * nickname, and it parses cj as a long when its cj type is "0". These strings therefore have
     * to fit those uses.
     */
    public static class ItemsBean {

        private String rank;
        private String cj;
        private String headurl;
        private String nickname;

        public String getCj() {
            return cj;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRank() {
            return rank;
        }

        public void setCj(String cj) {
            this.cj = cj;
        }

        public void setHeadurl(String headurl) {
            this.headurl = headurl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }

    /**
     * Carries the same avatar and nickname fields as ItemsBean, with cj and rank stored under
     * user_ names.
     */
    public static class MyinfoBean {

        private String user_cj;
        private String user_rank;
        private String headurl;
        private String nickname;

        public String getHeadurl() {
            return headurl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_cj() {
            return user_cj;
        }

        public String getUser_rank() {
            return user_rank;
        }

        public void setHeadurl(String headurl) {
            this.headurl = headurl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUser_cj(String user_cj) {
            this.user_cj = user_cj;
        }

        public void setUser_rank(String user_rank) {
            this.user_rank = user_rank;
        }
    }
}
