/*
 * Holds one buyer's party, address, tax, bank and rate details as plain strings. They are filled
 * after construction through setters, not by a constructor. Nothing here checks or converts a
 * value, so any parsing or validation falls to the code that fills or reads it.
 */
package com.fenlazo.humblecows.pojo;

/**
 * A buyer of milk, filled field by field from the buyers list.
 */
public class AdminBuyer {

    private String time;
    private String id;
    private String partyName;
    private String address1;
    private String address2;
    private String createDate;
    private String gst;
    private String state;
    private String stateCode;
    /**
     * Kept as text, so any leading zeros of the number survive, which a numeric type would drop.
     */
    private String accountNumber;
    private String bankName;
    private String bankBranch;
    /**
     * Stored exactly as given, with no format check.
     */
    private String contact;
    private String ifscCode;
    /**
     * fatRate and snfRate are text too. Parse them before any arithmetic, and expect
     * Double.parseDouble to throw NumberFormatException when a value is empty or not a number.
     */
    private String fatRate;
    private String snfRate;

    /**
     * Leaves every field null. A getter called before its setter returns null, so code that
     * renders these fields must be ready for that.
     */
    public AdminBuyer() {
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getFatRate() {
        return fatRate;
    }

    public void setFatRate(String fatRate) {
        this.fatRate = fatRate;
    }

    public String getSnfRate() {
        return snfRate;
    }

    public void setSnfRate(String snfRate) {
        this.snfRate = snfRate;
    }
}
