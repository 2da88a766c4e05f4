/*
 * Plain holder for one run's values. It holds int counts, long amounts and times, mode and mtype
 * strings, a step and a list of Long values. Each accessor reads or writes its field directly,
 * with no checks.
 */
package com.lz.localgamefylxl.bean;

import java.util.List;

public class XlResultBean {

    private int errorCnt;
    private String gameMode;
    /**
     * Every long field defaults to 0, so an unset value cannot be told apart from a stored 0.
     */
    private long shousu;
    private long bodong;
    private long spendTime;
    private int rightCnt;
    /**
     * result is an int, unlike the String results in the ranking beans.
     */
    private int result;
    private long time_remember;
    private long time_fanying;
    private String mtype;
    private int step;
    /**
     * setListTimeMx stores the caller's list reference and getListTimeMx returns that same
     * reference. Later changes made through either side therefore show in the bean. The field is
     * null until set.
     */
    private List<Long> listTimeMx;

    public long getBodong() {
        return bodong;
    }

    public int getErrorCnt() {
        return errorCnt;
    }

    public String getGameMode() {
        return gameMode;
    }

    public List<Long> getListTimeMx() {
        return listTimeMx;
    }

    public String getMtype() {
        return mtype;
    }

    public int getResult() {
        return result;
    }

    public int getRightCnt() {
        return rightCnt;
    }

    public long getShousu() {
        return shousu;
    }

    public long getSpendTime() {
        return spendTime;
    }

    public int getStep() {
        return step;
    }

    public long getTime_fanying() {
        return time_fanying;
    }

    public long getTime_remember() {
        return time_remember;
    }

    public void setBodong(long bodong) {
        this.bodong = bodong;
    }

    public void setErrorCnt(int errorCnt) {
        this.errorCnt = errorCnt;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public void setListTimeMx(List<Long> listTimeMx) {
        this.listTimeMx = listTimeMx;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRightCnt(int rightCnt) {
        this.rightCnt = rightCnt;
    }

    public void setShousu(long shousu) {
        this.shousu = shousu;
    }

    public void setSpendTime(long spendTime) {
        this.spendTime = spendTime;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTime_fanying(long time_fanying) {
        this.time_fanying = time_fanying;
    }

    public void setTime_remember(long time_remember) {
        this.time_remember = time_remember;
    }
}
