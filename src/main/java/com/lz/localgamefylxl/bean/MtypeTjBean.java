/*
 * Plain holder for per-mtype counters and results. It has eight private fields with direct getters
 * and setters and no validation. The numeric fields start at 0 and mtype starts at null until set.
 */
package com.lz.localgamefylxl.bean;

public class MtypeTjBean {

    /**
     * best_cj and last_cj are long while the counters are int. This matches how the cj values
     * shown elsewhere are parsed with Long.parseLong.
     */
    private long best_cj;
    private int right_cnt;
    private int step;
    private long last_cj;
    private int playtimes;
    private int differLevel;
    private String mtype;
    private int wrong_cnt;

    public long getBest_cj() {
        return best_cj;
    }

    public int getDifferLevel() {
        return differLevel;
    }

    public long getLast_cj() {
        return last_cj;
    }

    public String getMtype() {
        return mtype;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public int getRight_cnt() {
        return right_cnt;
    }

    public int getStep() {
        return step;
    }

    public int getWrong_cnt() {
        return wrong_cnt;
    }

    public void setBest_cj(long best_cj) {
        this.best_cj = best_cj;
    }

    public void setDifferLevel(int differLevel) {
        this.differLevel = differLevel;
    }

    public void setLast_cj(long last_cj) {
        this.last_cj = last_cj;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public void setRight_cnt(int right_cnt) {
        this.right_cnt = right_cnt;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setWrong_cnt(int wrong_cnt) {
        this.wrong_cnt = wrong_cnt;
    }
}
