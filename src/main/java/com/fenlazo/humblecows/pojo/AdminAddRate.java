/*
 * Carries one rate definition as 27 text fields, each with a plain getter and setter and no logic
 * between them. Buffalo and cow each have ten values: fat and Snf prices, fat and Snf minimum and
 * maximum, cut-offs and deductions. Ids, name, start and expiry dates, can price and incentive
 * price sit beside them. Nothing is parsed, derived or checked here, so values reach readers
 * exactly as they were set.
 */
package com.fenlazo.humblecows.pojo;

public class AdminAddRate {

    /**
     * No constructor is declared, so every field starts null and is filled only through the
     * setters; a getter called before its setter returns null.
     */
    private String id;
    private String machineId;
    private String rateName;
    /**
     * Prices, limits, cut-offs and deductions are kept as String, so any arithmetic needs parsing
     * by the caller, and a blank or non-numeric value is stored unchanged.
     */
    private String buffaloFatPrice;
    /**
     * Each minimum and maximum pair is independent; nothing here rejects a minimum above its
     * maximum, so range checks belong to whoever fills or reads the object.
     */
    private String buffaloMinFat;
    private String buffaloMaxFat;
    private String buffaloSnfPrice;
    private String cowFatPrice;
    private String cowMinFat;
    private String cowMaxFat;
    private String cowSnfPrice;
    /**
     * Dates are plain text with no format enforced, and no order between start and expiry is
     * checked; parsing and comparison are up to the caller.
     */
    private String startDate;
    private String expiryDate;
    /**
     * Cut-off and deduction are kept separately for fat and Snf of each animal, giving four
     * cut-offs and four deductions in all.
     */
    private String buffaloFatCutOff ;
    private String buffaloSnfCutOff ;
    private String cowFatCutOff ;
    private String cowSnfCutOff ;
    private String buffaloFatDeduction ;
    private String buffaloSnfDeduction ;
    private String cowFatDeduction ;
    private String cowSnfDeduction ;
    private String cowMinSnf ;
    private String cowMaxSnf;
    private String buffaloMinSnf ;
    private String buffaloMaxSnf ;
    /**
     * canPrice and incentivePrice belong to neither animal; each is one value for the whole rate.
     */
    private String canPrice;
    private String incentivePrice;

    /**
     * Getters return the stored reference; because String is immutable, a caller cannot change
     * this object's state through the returned value.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters assign without any check, so a null or empty value silently replaces the earlier
     * one.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getRateName() {
        return rateName;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
    }

    public String getBuffaloFatPrice() {
        return buffaloFatPrice;
    }

    public void setBuffaloFatPrice(String buffaloFatPrice) {
        this.buffaloFatPrice = buffaloFatPrice;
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

    public String getBuffaloMinSnf() {
        return buffaloMinSnf;
    }

    public void setBuffaloMinSnf(String buffaloMinSnf) {
        this.buffaloMinSnf = buffaloMinSnf;
    }

    public String getBuffaloMaxSnf() {
        return buffaloMaxSnf;
    }

    public void setBuffaloMaxSnf(String buffaloMaxSnf) {
        this.buffaloMaxSnf = buffaloMaxSnf;
    }

    public String getBuffaloSnfPrice() {
        return buffaloSnfPrice;
    }

    public void setBuffaloSnfPrice(String buffaloSnfPrice) {
        this.buffaloSnfPrice = buffaloSnfPrice;
    }

    public String getCowFatPrice() {
        return cowFatPrice;
    }

    public void setCowFatPrice(String cowFatPrice) {
        this.cowFatPrice = cowFatPrice;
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

    public String getCowMinSnf() {
        return cowMinSnf;
    }

    public void setCowMinSnf(String cowMinSnf) {
        this.cowMinSnf = cowMinSnf;
    }

    public String getCowMaxSnf() {
        return cowMaxSnf;
    }

    public void setCowMaxSnf(String cowMaxSnf) {
        this.cowMaxSnf = cowMaxSnf;
    }

    public String getCowSnfPrice() {
        return cowSnfPrice;
    }

    public void setCowSnfPrice(String cowSnfPrice) {
        this.cowSnfPrice = cowSnfPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCowFatCutOff() {
        return cowFatCutOff;
    }

    public void setCowFatCutOff(String cowFatCutOff) {
        this.cowFatCutOff = cowFatCutOff;
    }

    public String getCowSnfCutOff() {
        return cowSnfCutOff;
    }

    public void setCowSnfCutOff(String cowSnfCutOff) {
        this.cowSnfCutOff = cowSnfCutOff;
    }

    public String getBuffaloFatCutOff() {
        return buffaloFatCutOff;
    }

    public void setBuffaloFatCutOff(String buffaloFatCutOff) {
        this.buffaloFatCutOff = buffaloFatCutOff;
    }

    public String getBuffaloSnfCutOff() {
        return buffaloSnfCutOff;
    }

    public void setBuffaloSnfCutOff(String buffaloSnfCutOff) {
        this.buffaloSnfCutOff = buffaloSnfCutOff;
    }

    public String getCowFatDeduction() {
        return cowFatDeduction;
    }

    public void setCowFatDeduction(String cowFatDeduction) {
        this.cowFatDeduction = cowFatDeduction;
    }

    public String getCowSnfDeduction() {
        return cowSnfDeduction;
    }

    public void setCowSnfDeduction(String cowSnfDeduction) {
        this.cowSnfDeduction = cowSnfDeduction;
    }

    public String getBuffaloFatDeduction() {
        return buffaloFatDeduction;
    }

    public void setBuffaloFatDeduction(String buffaloFatDeduction) {
        this.buffaloFatDeduction = buffaloFatDeduction;
    }

    public String getBuffaloSnfDeduction() {
        return buffaloSnfDeduction;
    }

    public void setBuffaloSnfDeduction(String buffaloSnfDeduction) {
        this.buffaloSnfDeduction = buffaloSnfDeduction;
    }

    public String getCanPrice() {
        return canPrice;
    }

    public void setCanPrice(String canPrice) {
        this.canPrice = canPrice;
    }

    public String getIncentivePrice() {
        return incentivePrice;
    }

    public void setIncentivePrice(String incentivePrice) {
        this.incentivePrice = incentivePrice;
    }
}
