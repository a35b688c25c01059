/*
 * Holds a single milk report entry with an id, farmer name and machine code as text, and fat
 * percent and quantity as doubles.
 */
package com.fenlazo.humblecows.pojo;

public class Report {
    private String reportId;
    private String farmerName;
    private String machineCode;
    private double fatPercent;
    private double quantity;

    public Report(String reportId, String farmerName, String machineCode, double fatPercent, double quantity) {
        super();
        this.reportId = reportId;
        this.farmerName = farmerName;
        this.machineCode = machineCode;
        this.fatPercent = fatPercent;
        this.quantity = quantity;

    }

    public String getFarmerName() {
        return farmerName;
    }

    public void setFarmerName(String farmerName) {
        this.farmerName = farmerName;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public double getFatPercent() {
        return fatPercent;
    }

    /**
     * Overload taking an int, widened to double on store; a call with an int argument picks this
     * one, while a double argument picks the double setter further down.
     */
    public void setFatPercent(int fatPercent) {
        this.fatPercent = fatPercent;
    }

    public double getQuantity() {
        return quantity;
    }

    /**
     * Same int-to-double widening as the fat setter; for example setQuantity(5) stores 5.0.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setFatPercent(double fatPercent) {
        this.fatPercent = fatPercent;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
