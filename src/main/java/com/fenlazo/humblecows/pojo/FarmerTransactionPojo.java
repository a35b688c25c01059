/*
 * Holds one payment period's id, machine id, start and end dates, farmer code and creation time as
 * read-only text fixed by the constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * One payment period of the farmer; the dates are already formatted.
 */
public class FarmerTransactionPojo {

    private String id;
    private String machineId;
    private String startDate;
    private String endDate;
    private String farmerCode;
    private String createdAt;

    /**
     * Six String parameters. startDate and endDate sit side by side, so a call that passes them
     * reversed compiles and shows the period backwards.
     */
    public FarmerTransactionPojo(String id, String machineId, String startDate, String endDate, String farmerCode, String createdAt) {
        this.id = id;
        this.machineId = machineId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.farmerCode = farmerCode;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFarmerCode() {
        return farmerCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
