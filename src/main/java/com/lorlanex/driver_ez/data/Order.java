/*
 * Mutable, serializable bean carrying one order's data as many string fields plus a pair of double
 * coordinates tied to sa. It has no constructor and no logic: code fills it through setters and
 * reads it through getters. The blank-line groups below only separate fields and change no
 * behaviour. Because it is Serializable, a filled instance can travel whole through Java
 * serialization with every field intact.
 */
package com.lorlanex.driver_ez.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any change to the field list alters the derived id and makes
 * older serialized instances unreadable. Every field type here is a String or a double, both of
 * which serialize without extra handling.
 */
public class Order implements Serializable {

    /**
     * String fields hold whatever text the caller sets and stay null until then. Nothing here
     * parses or validates them, so a reader must convert any numeric-looking value itself.
     */
    private String ti;
    private String dn;
    private String on;
    private String ot;
    private String bt;
    private String ul;

    private String cn;
    private String cl;
    private String mn;

    private String pl;
    private String pt;
    /**
     * sa is kept as text while its coordinates are separate doubles. Setting sa does not update
     * sa_longitude or sa_latitude, so all three must be set together to stay consistent.
     */
    private String sa;
    /**
     * Unlike the strings, these default to 0.0 rather than null, so an order whose coordinates
     * were never set reports 0.0 for both.
     */
    private double sa_longitude;
    private double sa_latitude;
    private String de;
    private String mc;
    private String oe;
    private String ea;
    private String jm;
    private String fa;

    private String os;
    private String ss;
    private String cs;

    /**
     * These eight strings follow the same rule as the rest: no default, no format check, stored
     * exactly as set. Comparisons are textual, so "1" and "01" count as different values.
     */
    private String pm;
    private String py;
    private String rr;
    private String cm;
    private String rt;
    private String yf;
    private String ym;
    private String cw;

    private String mt;
    private String st;
    private String dr;
    private String eh;

    /**
     * Fields in this last group are independent as well; setting one never fills or clears
     * another.
     */
    private String pc;
    private String re;
    private String mr;
    private String pe;
    private String ue;
    private String rn;
    private String ee;
    private String ch;
    private String nt;
    private String ce;
    private String ct;
    private String tm;

    /**
     * Getters return the stored reference directly with no defaulting, so callers must handle null
     * for any field never set.
     */
    public String getBt() {
        return bt;
    }

    public String getCe() {
        return ce;
    }

    public String getCh() {
        return ch;
    }

    public String getCl() {
        return cl;
    }

    public String getCm() {
        return cm;
    }

    public String getCn() {
        return cn;
    }

    public String getCs() {
        return cs;
    }

    public String getCt() {
        return ct;
    }

    public String getCw() {
        return cw;
    }

    public String getDe() {
        return de;
    }

    public String getDn() {
        return dn;
    }

    public String getDr() {
        return dr;
    }

    public String getEa() {
        return ea;
    }

    public String getEe() {
        return ee;
    }

    public String getEh() {
        return eh;
    }

    public String getFa() {
        return fa;
    }

    public String getJm() {
        return jm;
    }

    public String getMc() {
        return mc;
    }

    public String getMn() {
        return mn;
    }

    public String getMr() {
        return mr;
    }

    public String getMt() {
        return mt;
    }

    public String getNt() {
        return nt;
    }

    public String getOe() {
        return oe;
    }

    public String getOn() {
        return on;
    }

    public String getOs() {
        return os;
    }

    public String getOt() {
        return ot;
    }

    public String getPc() {
        return pc;
    }

    public String getPe() {
        return pe;
    }

    public String getPl() {
        return pl;
    }

    public String getPm() {
        return pm;
    }

    public String getPt() {
        return pt;
    }

    public String getPy() {
        return py;
    }

    public String getRe() {
        return re;
    }

    public String getRn() {
        return rn;
    }

    public String getRr() {
        return rr;
    }

    public String getRt() {
        return rt;
    }

    public String getSa() {
        return sa;
    }

    public double getSa_longitude() {
        return sa_longitude;
    }

    public double getSa_latitude() {
        return sa_latitude;
    }

    public String getSs() {
        return ss;
    }

    public String getSt() {
        return st;
    }

    public String getTi() {
        return ti;
    }

    public String getTm() {
        return tm;
    }

    public String getUe() {
        return ue;
    }

    public String getUl() {
        return ul;
    }

    public String getYf() {
        return yf;
    }

    public String getYm() {
        return ym;
    }

    /**
     * Setters only assign: passing null clears a field back to its unset state, and no setter
     * touches any other field.
     */
    public void setBt(String bt) {
        this.bt = bt;
    }

    public void setCe(String ce) {
        this.ce = ce;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setCw(String cw) {
        this.cw = cw;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setDr(String dr) {
        this.dr = dr;
    }

    public void setEa(String ea) {
        this.ea = ea;
    }

    public void setEe(String ee) {
        this.ee = ee;
    }

    public void setEh(String eh) {
        this.eh = eh;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public void setJm(String jm) {
        this.jm = jm;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setMr(String mr) {
        this.mr = mr;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public void setOe(String oe) {
        this.oe = oe;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public void setPe(String pe) {
        this.pe = pe;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public void setRr(String rr) {
        this.rr = rr;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public void setSa(String sa) {
        this.sa = sa;
    }

    /**
     * Longitude and latitude are set separately and nothing checks their range. Values outside
     * -180..180 or -90..90 are stored as given.
     */
    public void setSa_longitude(double sa_longitude) {
        this.sa_longitude = sa_longitude;
    }

    public void setSa_latitude(double sa_latitude) {
        this.sa_latitude = sa_latitude;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setUe(String ue) {
        this.ue = ue;
    }

    public void setUl(String ul) {
        this.ul = ul;
    }

    public void setYf(String yf) {
        this.yf = yf;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }
}
