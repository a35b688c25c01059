/*
 * A plain holder for one product's details, all as text and set through the constructor. Only the
 * name, price, location and hsnCode can change afterwards.
 */
package com.fenlazo.humblecows.pojo;

/**
 * A product of the admin's product list, its values as the server sends them.
 */
public class AdminProduct {

    private String id;
    private String name;
    /**
     * price and quantity are text as received; parse them before doing sums.
     */
    private String price;
    private String quantity;
    private String createDate;
    private String location;
    private String gst;
    private String hsnCode;
    private String machineId;

    /**
     * All nine parameters are Strings, so a call that passes two in the wrong order still compiles
     * and silently swaps the fields. Keep call sites in this order.
     */
    public AdminProduct(String id, String name, String price, String quantity, String createDate, String location, String gst, String hsnCode, String machineId) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.createDate = createDate;
        this.location = location;
        this.gst = gst;
        this.hsnCode = hsnCode;
        this.machineId = machineId;
    }

    /**
     * The id has no setter and stays as constructed.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public void setHsnCode(String hsnCode) {
        this.hsnCode = hsnCode;
    }
}
