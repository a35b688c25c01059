/*
 * Holds one row of a farmer's milk report as plain text: farmer name, machine code, fat and SNF
 * readings, quantity, rate per litre, total price, creation date, payment status and shift. Every
 * field is a String, and nothing here parses, checks or computes any of them, so a total price is
 * never derived from quantity and rate inside this class. Callers that need numbers must parse the
 * strings themselves and handle empty or non-numeric text.
 */
package com.fenlazo.humblecows.pojo;

public class FarmerReport {

    private String farmerName;
    private String machineCode;
    private String fat;
    private String snf;
    private String quantity;
    private String rateLitre;
    private String totalPrice;
    /**
     * Kept as the given text; the class does not fix whether it holds a formatted date or a raw
     * timestamp.
     */
    private String createDate;
    private String paymentStatus;
    private String shift;

    /**
     * Takes all ten values in field order; any of them may be null, since the constructor and
     * setters store their arguments as given.
     */
    public FarmerReport(String farmerName, String machineCode, String fat, String snf, String quantity, String rateLitre, String totalPrice, String createDate, String paymentStatus, String shift) {
        this.farmerName = farmerName;
        this.machineCode = machineCode;
        this.fat = fat;
        this.snf = snf;
        this.quantity = quantity;
        this.rateLitre = rateLitre;
        this.totalPrice = totalPrice;
        this.createDate = createDate;
        this.paymentStatus = paymentStatus;
        this.shift = shift;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public void setFarmerName(String farmerName) {
        this.farmerName = farmerName;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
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

    public String getRateLitre() {
        return rateLitre;
    }

    public void setRateLitre(String rateLitre) {
        this.rateLitre = rateLitre;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }
}
