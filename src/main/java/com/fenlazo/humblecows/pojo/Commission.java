/*
 * Holds one commission row's id, farmer name, total and status as read-only text fixed by the
 * constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * An agent's commission on one farmer's milk.
 */
public class Commission {

    private String commissionId;
    private String farmerName;
    private String totalCommission;
    private String status;

    /**
     * Four Strings in this order. The total is text, so parse it before adding commissions up.
     */
    public Commission(String commissionId, String farmerName, String totalCommission, String status) {
        this.commissionId = commissionId;
        this.farmerName = farmerName;
        this.totalCommission = totalCommission;
        this.status = status;
    }

    public String getCommissionId() {
        return commissionId;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public String getTotalCommission() {
        return totalCommission;
    }

    public String getStatus() {
        return status;
    }
}
