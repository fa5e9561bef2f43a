/*
 * Gson data holder with nine string fields, each bound by @SerializedName to the JSON key of the
 * same name. @Expose matters only to a Gson built with excludeFieldsWithoutExposeAnnotation; a
 * plain Gson reads these fields anyway. All values are kept as strings, so a caller must parse any
 * numeric content.
 */
package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cd {

    /**
     * A key missing from the JSON leaves its field null, since Gson does not set it.
     */
    @Expose
    @SerializedName("sm")
    private String sm;
    @Expose
    @SerializedName("cd")
    private String cd;
    @Expose
    @SerializedName("hr")
    private String hr;
    @Expose
    @SerializedName("tp")
    private String tp;
    @Expose
    @SerializedName("hm")
    private String hm;
    @Expose
    @SerializedName("sp")
    private String sp;
    @Expose
    @SerializedName("dir")
    private String dir;
    @Expose
    @SerializedName("p")
    private String p;
    @Expose
    @SerializedName("qpf")
    private String qpf;

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getHr() {
        return hr;
    }

    public void setHr(String hr) {
        this.hr = hr;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getHm() {
        return hm;
    }

    public void setHm(String hm) {
        this.hm = hm;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getQpf() {
        return qpf;
    }

    public void setQpf(String qpf) {
        this.qpf = qpf;
    }
}
