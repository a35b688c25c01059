/*
 * Groups the milk rate settings for cows and buffaloes: for each animal a minimum and maximum fat
 * value and a price for fat and for SNF. All eight values are Strings stored and returned
 * unchanged, with no check that a minimum is below its maximum or that a price is numeric.
 */
package com.fenlazo.humblecows.pojo;

public class Rate {
    /**
     * The four cow fields and the four buffalo fields follow the same order, and the constructor's
     * parameters follow it too.
     */
    private String cowMinFat;
    private String cowMaxFat;
    private String cowFatPrice;
    private String cowSnfPrice;
    private String buffaloMinFat;
    private String buffaloMaxFat;
    private String buffaloFatPrice;
    private String buffaloSnfPrice;

    /**
     * Arguments are positional and all of type String, so the compiler cannot catch two swapped
     * values; cow values come first, then buffalo values, each as min fat, max fat, fat price, SNF
     * price.
     */
    public Rate(String cowMinFat, String cowMaxFat, String cowFatPrice, String cowSnfPrice, String buffaloMinFat, String buffaloMaxFat, String buffaloFatPrice, String buffaloSnfPrice) {
        this.cowMinFat = cowMinFat;
        this.cowMaxFat = cowMaxFat;
        this.cowFatPrice = cowFatPrice;
        this.cowSnfPrice = cowSnfPrice;
        this.buffaloMinFat = buffaloMinFat;
        this.buffaloMaxFat = buffaloMaxFat;
        this.buffaloFatPrice = buffaloFatPrice;
        this.buffaloSnfPrice = buffaloSnfPrice;
    }

    public String getCowMinFat() {
        return cowMinFat;
    }

    public void setCowMinFat(String cowMinFat) {
        this.cowMinFat = cowMinFat;
    }

    public String getCowMaxFat() {
        return cowMaxFat;
    }

    public void setCowMaxFat(String cowMaxFat) {
        this.cowMaxFat = cowMaxFat;
    }

    public String getCowFatPrice() {
        return cowFatPrice;
    }

    public void setCowFatPrice(String cowFatPrice) {
        this.cowFatPrice = cowFatPrice;
    }

    public String getCowSnfPrice() {
        return cowSnfPrice;
    }

    public void setCowSnfPrice(String cowSnfPrice) {
        this.cowSnfPrice = cowSnfPrice;
    }

    public String getBuffaloMinFat() {
        return buffaloMinFat;
    }

    public void setBuffaloMinFat(String buffaloMinFat) {
        this.buffaloMinFat = buffaloMinFat;
    }

    public String getBuffaloMaxFat() {
        return buffaloMaxFat;
    }

    public void setBuffaloMaxFat(String buffaloMaxFat) {
        this.buffaloMaxFat = buffaloMaxFat;
    }

    public String getBuffaloFatPrice() {
        return buffaloFatPrice;
    }

    public void setBuffaloFatPrice(String buffaloFatPrice) {
        this.buffaloFatPrice = buffaloFatPrice;
    }

    public String getBuffaloSnfPrice() {
        return buffaloSnfPrice;
    }

    public void setBuffaloSnfPrice(String buffaloSnfPrice) {
        this.buffaloSnfPrice = buffaloSnfPrice;
    }
}
