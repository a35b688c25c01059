/*
 * Holds one rate tied to a machine and a vendor id as 28 text fields, with a getter and setter for
 * each. The only constructor fills 26 of them from positional String arguments; canPrice and
 * incentivePrice stay null until their setters run. After construction every field can be read or
 * replaced directly, with no validation and no derived values.
 */
package com.fenlazo.humblecows.pojo;

public class AdminMachineRate {
    private String id;
    /**
     * Filled from the constructor's second argument; AdminAddRate has no matching field.
     */
    private String vendorId;
    private String machineId;
    private String rateName;
    /**
     * Prices, limits, cut-offs and deductions are text; callers parse them before any calculation,
     * and nothing here rejects blanks, non-numbers or a minimum above its maximum.
     */
    private String buffaloFatPrice;
    private String buffaloMinFat;
    private String buffaloMaxFat;
    private String buffaloSnfPrice;
    private String cowFatPrice;
    private String cowMinFat;
    private String cowMaxFat;
    private String cowSnfPrice;
    /**
     * Dates are free text; neither their format nor the order of start and expiry is checked.
     */
    private String startDate;
    private String expiryDate;
    private String buffaloFatCutOff;
    private String buffaloSnfCutOff;
    private  String cowFatCutOff;
    private String cowSnfCutOff;
    private String buffaloFatDeduction;
    private String buffaloSnfDeduction;
    private String cowFatDeduction;
    private String cowSnfDeduction;
    private String cowMinSnf;
    private String cowMaxSnf;
    private String buffaloMinSnf;
    private String buffaloMaxSnf;
    /**
     * Not assigned by the constructor, so canPrice and incentivePrice read as null on a new object
     * until setCanPrice or setIncentivePrice is called.
     */
    private String canPrice;
    private String incentivePrice;

    /**
     * Argument order differs from field order: ids and name first, then ten buffalo values, then
     * ten cow values, then start and expiry dates. In the buffalo group both deductions come
     * before the Snf limits, but in the cow group cowSnfDeduction comes after cowMinSnf and
     * cowMaxSnf. Every parameter is a String, so a misordered call still compiles and stores
     * values in the wrong fields; match call sites against this list.
     */
    public AdminMachineRate(String id,
                            String vendorId,
                            String machineId,
                            String rateName,
                            String buffaloFatPrice,
                            String buffaloMinFat,
                            String buffaloMaxFat,
                            String buffaloSnfPrice,
                            String buffaloFatCutOff,
                            String buffaloSnfCutOff,
                            String buffaloFatDeduction,
                            String buffaloSnfDeduction,
                            String buffaloMinSnf,
                            String buffaloMaxSnf,
                            String cowFatPrice,
                            String cowMinFat,
                            String cowMaxFat,
                            String cowSnfPrice,
                            String cowFatCutOff,
                            String cowSnfCutOff,
                            String cowFatDeduction,
                            String cowMinSnf,
                            String cowMaxSnf,
                            String cowSnfDeduction,
                            String startDate,
                            String expiryDate) {
        // Each assignment pairs a field with the parameter of the same name, so the order of these
        // lines does not affect the result.
        this.id = id;
        this.vendorId = vendorId;
        this.machineId = machineId;
        this.rateName = rateName;
        this.buffaloFatPrice = buffaloFatPrice;
        this.buffaloMinFat = buffaloMinFat;
        this.buffaloMaxFat = buffaloMaxFat;
        this.buffaloSnfPrice = buffaloSnfPrice;
        this.cowFatPrice = cowFatPrice;
        this.cowMinFat = cowMinFat;
        this.cowMaxFat = cowMaxFat;
        this.cowSnfPrice = cowSnfPrice;
        this.startDate = startDate;
        this.expiryDate = expiryDate;
        this.buffaloFatCutOff = buffaloFatCutOff;
        this.buffaloSnfCutOff = buffaloSnfCutOff;
        this.cowFatCutOff = cowFatCutOff;
        this.cowSnfCutOff = cowSnfCutOff;
        this.buffaloFatDeduction = buffaloFatDeduction;
        this.buffaloSnfDeduction = buffaloSnfDeduction;
        this.cowFatDeduction = cowFatDeduction;
        this.cowSnfDeduction = cowSnfDeduction;
        this.cowMinSnf = cowMinSnf;
        this.cowMaxSnf = cowMaxSnf;
        this.buffaloMinSnf = buffaloMinSnf;
        this.buffaloMaxSnf = buffaloMaxSnf;
    }

    /**
     * Accessors read and overwrite fields directly; any value, id included, can be changed after
     * construction.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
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

    public String getCowSnfPrice() {
        return cowSnfPrice;
    }

    public void setCowSnfPrice(String cowSnfPrice) {
        this.cowSnfPrice = cowSnfPrice;
    }

    public String getRateName() {
        return rateName;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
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

    /**
     * The cow cut-off and deduction accessors come before the buffalo ones, the reverse of the
     * constructor's order; they are matched by name, not position.
     */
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

    /**
     * This setter is the only way to give canPrice a value, because the constructor skips it.
     */
    public String getCanPrice() {
        return canPrice;
    }

    public void setCanPrice(String canPrice) {
        this.canPrice = canPrice;
    }

    /**
     * The only way to set incentivePrice; until it is called, getIncentivePrice returns null.
     */
    public String getIncentivePrice() {
        return incentivePrice;
    }

    public void setIncentivePrice(String incentivePrice) {
        this.incentivePrice = incentivePrice;
    }

    /**
     * vendorId starts as the constructor's second argument and can be replaced here.
     */
    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }
}
