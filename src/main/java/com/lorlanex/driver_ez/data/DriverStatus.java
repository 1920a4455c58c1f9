/*
 * Mutable bean holding a position as latitude and longitude doubles plus seven string fields, each
 * with a getter and a setter.
 */
package com.lorlanex.driver_ez.data;

public class DriverStatus {

    private String ln;
    /**
     * Primitive doubles default to 0.0, so an unset position reads as 0.0,0.0 rather than null and
     * looks the same as a real zero coordinate.
     */
    private double latitude;        //纬度
    private double longitude;        //经度
    private String gt;
    private String ss;
    private String km;
    private String rt;
    private String rm;
    private String cn;



    public String getCn() {
        return cn;
    }

    public String getGt() {
        return gt;
    }

    public String getKm() {
        return km;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLn() {
        return ln;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRm() {
        return rm;
    }

    public String getRt() {
        return rt;
    }

    public String getSs() {
        return ss;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLn(String ln) {
        this.ln = ln;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    /**
     * Prints ln, then the coordinates joined by a comma under the label gs, then gt and ss; km,
     * rt, rm and cn are left out. For latitude 31.2 and longitude 121.5 the text holds
     * "gs=31.2,121.5".
     */
    @Override
    public String toString() {
        return "DriverStatus [ln=" + ln + ", gs=" + latitude
                + "," + longitude + ", gt=" + gt
                + ", ss=" + ss + "]";
    }

}
