/*
 * Holds one month's milk quantity and total price as read-only text fixed by the constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * Milk bought or sold in one month.
 */
public class AdminPurchaseSell {

    private String quantity;
    private String totalPrice;
    private String monthName;
    private String yearName;

    /**
     * Every argument is a String, so a call with quantity and price swapped still compiles; keep
     * this order.
     */
    public AdminPurchaseSell(String quantity, String totalPrice, String monthName, String yearName) {
        this.quantity = quantity;
        this.totalPrice = totalPrice;
        this.monthName = monthName;
        this.yearName = yearName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getYearName() {
        return yearName;
    }
}
