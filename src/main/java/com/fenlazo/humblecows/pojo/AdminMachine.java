/*
 * A plain holder for one machine's identity, location and master flag, set once through the
 * constructor. The code, name and location can change later; the id cannot.
 */
package com.fenlazo.humblecows.pojo;

/**
 * A machine as the admin screens list it; isMaster is "y" for a master machine.
 */
public class AdminMachine {

    private String id;
    private String machineCode;
    private String machineName;
    private String location;
    /**
     * Compare this flag with equals, not ==. It is the text as received, so under such a check
     * null or any other value means not a master.
     */
    private String isMaster;
    private String createdAt;

    public AdminMachine(String id, String machineCode, String machineName, String location, String isMaster, String createdAt) {
        this.id = id;
        this.machineCode = machineCode;
        this.machineName = machineName;
        this.location = location;
        this.isMaster = isMaster;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIsMaster() {
        return isMaster;
    }
}
