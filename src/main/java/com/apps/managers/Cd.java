package com.apps.managers;

import com.google.b.a.a;
import com.google.b.a.c;

/**
 * Holder of nine string fields, each bound to the key of the same name. All values stay strings,
 * so numeric ones must be parsed by whoever reads them.
 */
public class Cd {

    @a
    @c(a = "sm")
    private String sm;
    @a
    @c(a = "cd")
    private String cd;
    @a
    @c(a = "hr")
    private String hr;
    @a
    @c(a = "tp")
    private String tp;
    @a
    @c(a = "hm")
    private String hm;
    @a
    @c(a = "sp")
    private String sp;
    @a
    @c(a = "dir")
    private String dir;
    @a
    @c(a = "p")
    private String p;
    @a
    @c(a = "qpf")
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
