/*
 * Holds one collection's fat, snf, shift, quantity and time as read-only text set by the
 * constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * One milk collection as the admin reports show it.
 */
public class AdminReport {

    private String fat;
    private String snf;
    private String shift;
    private String quantity;
    private String time;

    /**
     * All five arguments are Strings in this order. A call with fat and snf swapped would compile
     * and show wrong values without any error.
     */
    public AdminReport(String fat, String snf, String shift, String quantity, String time) {
        this.fat = fat;
        this.snf = snf;
        this.shift = shift;
        this.quantity = quantity;
        this.time = time;
    }

    public String getFat() {
        return fat;
    }

    public String getSnf() {
        return snf;
    }

    public String getShift() {
        return shift;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTime() {
        return time;
    }
}
