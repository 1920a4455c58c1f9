/*
 * Mutable bean of six string fields, each null until its setter runs, with a toString used to
 * print them.
 */
package com.lorlanex.driver_ez.data;

public class Notice {

    private String at;
    private String ti;
    private String cd;
    private String cr;
    private String ct;
    private String url;


    public String getAt() {
        return at;
    }

    public String getCd() {
        return cd;
    }

    public String getCr() {
        return cr;
    }

    public String getCt() {
        return ct;
    }

    public String getTi() {
        return ti;
    }

    public String getUrl() {
        return url;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The text covers at, ti, cd, cr and ct but not url, so a printed Notice never shows its url
     * value.
     */
    @Override
    public String toString() {
        return "Notice [at=" + at + ", ti=" + ti + ", cd=" + cd + ", cr=" + cr + ", ct=" + ct + "]";
    }

}
