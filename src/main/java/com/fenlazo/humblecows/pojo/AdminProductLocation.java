package com.fenlazo.humblecows.pojo;

/**
 * A location that a product can be kept at.
 */
public class AdminProductLocation {

    private String id;
    private String name;

    public AdminProductLocation(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
