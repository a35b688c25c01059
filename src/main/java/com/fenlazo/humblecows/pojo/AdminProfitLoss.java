/*
 * Holds one profit-and-loss summary over a date range as sixteen text fields. These cover
 * quantities bought and sold, fat and Snf kilograms on each side with their change, average rates,
 * total prices and a remaining flag. No constructor is declared, so every field starts null and is
 * filled through the setters. Nothing is computed or cross-checked between fields.
 */
package com.fenlazo.humblecows.pojo;

public class AdminProfitLoss {

    /**
     * fromDate and toDate are plain text; no format or ordering between them is enforced.
     */
    private String fromDate;
    private String toDate;
    private String quantityBought;
    private String quantitySold;
    /**
     * profitLoss is stored as given, not derived from totalBoughtPrice and totalSoldPrice, so the
     * figures agree only if whoever sets them keeps them consistent.
     */
    private String profitLoss;
    private String boughtFatKg;
    private String sellFatKg;
    /**
     * incDecFat and incDecSnf are set on their own; no difference between the bought and sold
     * kilogram fields is computed here.
     */
    private String incDecFat;
    private String boughtSnfKg;
    private String sellSnfKg;
    private String incDecSnf;
    private String boughtAvgRate;
    private String totalBoughtPrice;
    private String totalSoldPrice;
    private String avgSellRate;
    /**
     * isRemaining is a String, not a boolean, so callers compare it as text and must decide
     * themselves how null or unexpected values count.
     */
    private String isRemaining;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getQuantityBought() {
        return quantityBought;
    }

    public void setQuantityBought(String quantityBought) {
        this.quantityBought = quantityBought;
    }

    public String getQuantitySold() {
        return quantitySold;
    }

    public void setQuantitySold(String quantitySold) {
        this.quantitySold = quantitySold;
    }

    public String getProfitLoss() {
        return profitLoss;
    }

    public void setProfitLoss(String profitLoss) {
        this.profitLoss = profitLoss;
    }

    public String getBoughtFatKg() {
        return boughtFatKg;
    }

    public void setBoughtFatKg(String boughtFatKg) {
        this.boughtFatKg = boughtFatKg;
    }

    public String getSellFatKg() {
        return sellFatKg;
    }

    public void setSellFatKg(String sellFatKg) {
        this.sellFatKg = sellFatKg;
    }

    public String getIncDecFat() {
        return incDecFat;
    }

    public void setIncDecFat(String incDecFat) {
        this.incDecFat = incDecFat;
    }

    public String getBoughtSnfKg() {
        return boughtSnfKg;
    }

    public void setBoughtSnfKg(String boughtSnfKg) {
        this.boughtSnfKg = boughtSnfKg;
    }

    public String getSellSnfKg() {
        return sellSnfKg;
    }

    public void setSellSnfKg(String sellSnfKg) {
        this.sellSnfKg = sellSnfKg;
    }

    public String getIncDecSnf() {
        return incDecSnf;
    }

    public void setIncDecSnf(String incDecSnf) {
        this.incDecSnf = incDecSnf;
    }

    public String getBoughtAvgRate() {
        return boughtAvgRate;
    }

    public void setBoughtAvgRate(String boughtAvgRate) {
        this.boughtAvgRate = boughtAvgRate;
    }

    public String getTotalBoughtPrice() {
        return totalBoughtPrice;
    }

    public void setTotalBoughtPrice(String totalBoughtPrice) {
        this.totalBoughtPrice = totalBoughtPrice;
    }

    public String getTotalSoldPrice() {
        return totalSoldPrice;
    }

    public void setTotalSoldPrice(String totalSoldPrice) {
        this.totalSoldPrice = totalSoldPrice;
    }

    public String getAvgSellRate() {
        return avgSellRate;
    }

    public void setAvgSellRate(String avgSellRate) {
        this.avgSellRate = avgSellRate;
    }

    public String getIsRemaining() {
        return isRemaining;
    }

    public void setIsRemaining(String isRemaining) {
        this.isRemaining = isRemaining;
    }
}
