/*
 * Holds one adjustment's kind, machine code, description, amount and date as read-only text fixed
 * by the constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * One adjustment of a payment period: a deduction or an addition.
 */
public class TransDetailPojo {

    private String isWhat;
    private String machineCode;
    private String description;
    private String amount;
    private String date;

    /**
     * All five parameters are Strings, with isWhat first. amount is text, so callers must parse it
     * before summing and must keep this argument order.
     */
    public TransDetailPojo(String isWhat, String machineCode, String description, String amount, String date) {
        this.isWhat = isWhat;
        this.machineCode = machineCode;
        this.description = description;
        this.amount = amount;
        this.date = date;
    }

    public String getIsWhat() {
        return isWhat;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
