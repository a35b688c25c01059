/*
 * Holds a farmer's id, name, code and contact details, plus the name and code of the farmer's
 * machine, as read-only text fixed by the constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * A farmer of the agent, with the machine the farmer pours at.
 */
public class AgentFarmerProfile {

    private String farmerId;
    private String farmerName;
    private String farmerCode;
    private String machineName;
    private String machineCode;
    /**
     * Can hold empty text; nothing here requires a value.
     */
    private String email;
    private String mobileNo;

    /**
     * Seven String parameters, so the order must match the call sites exactly. Swapping
     * machineName and machineCode, or email and mobileNo, would still compile.
     */
    public AgentFarmerProfile(String farmerId, String farmerName, String farmerCode, String machineName, String machineCode, String email, String mobileNo) {
        this.farmerId = farmerId;
        this.farmerName = farmerName;
        this.farmerCode = farmerCode;
        this.machineName = machineName;
        this.machineCode = machineCode;
        this.email = email;
        this.mobileNo = mobileNo;
    }

    public String getFarmerId() {
        return farmerId;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public String getFarmerCode() {
        return farmerCode;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
