/*
 * Holds one row of a bundle report as eight text fields: farmer name, fat, Snf, quantity,
 * per-litre rate, farmer rate, total price and creation time. All are set at construction and can
 * be replaced through setters.
 */
package com.fenlazo.humblecows.pojo;

public class BundleReport {

    private String farmerName;
    private String fat;
    private String rateLitre;
    private String snf;
    private String quantity;
    private String totalPrice;
    private String createTime;
    private String farmerRate;

    /**
     * Takes eight Strings in the order name, fat, rateLitre, snf, quantity, totalPrice,
     * createTime, farmerRate, so rateLitre sits between fat and snf, and a swapped call still
     * compiles. totalPrice is stored as given and is not computed from quantity and a rate.
     */
    public BundleReport(String farmerName, String fat, String rateLitre, String snf, String quantity, String totalPrice, String createTime, String farmerRate) {
        this.farmerName = farmerName;
        this.fat = fat;
        this.rateLitre = rateLitre;
        this.snf = snf;
        this.quantity = quantity;
        this.totalPrice = totalPrice;
        this.createTime = createTime;
        this.farmerRate = farmerRate;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public void setFarmerName(String farmerName) {
        this.farmerName = farmerName;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getRateLitre() {
        return rateLitre;
    }

    public void setRateLitre(String rateLitre) {
        this.rateLitre = rateLitre;
    }

    public String getSnf() {
        return snf;
    }

    public void setSnf(String snf) {
        this.snf = snf;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFarmerRate() {
        return farmerRate;
    }

    public void setFarmerRate(String farmerRate) {
        this.farmerRate = farmerRate;
    }
}
