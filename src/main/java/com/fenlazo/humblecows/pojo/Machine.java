/*
 * Holds a machine's id, name, code and location as read-only text fixed by the constructor.
 */
package com.fenlazo.humblecows.pojo;

/**
 * A machine of the agent.
 */
public class Machine {

    private String id;
    private String machineName;
    private String machineCode;
    private String location;

    /**
     * Name comes before code here, unlike in AdminMachine's constructor. Both are Strings, so a
     * swap compiles silently.
     */
    public Machine(String id, String machineName, String machineCode, String location) {
        this.id = id;
        this.machineName = machineName;
        this.machineCode = machineCode;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getLocation() {
        return location;
    }
}
