/*
 * Holds one bundle's id, agent name, quantity, and average fat and Snf as text. Values are set
 * through a five-argument constructor and can be changed through setters.
 */
package com.fenlazo.humblecows.pojo;

public class Bundle {

    private String agentName;
    private String quantity;
    private String averageFat;
    private String averageSnf;
    private String bundleId;

    /**
     * bundleId is the first argument though it is declared last; all five are Strings, so swapping
     * two at a call site still compiles and stores them in the wrong fields.
     */
    public Bundle(String bundleId, String agentName, String quantity, String averageFat, String averageSnf) {
        this.agentName = agentName;
        this.quantity = quantity;
        this.averageFat = averageFat;
        this.averageSnf = averageSnf;
        this.bundleId = bundleId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAverageFat() {
        return averageFat;
    }

    public void setAverageFat(String averageFat) {
        this.averageFat = averageFat;
    }

    public String getAverageSnf() {
        return averageSnf;
    }

    public void setAverageSnf(String averageSnf) {
        this.averageSnf = averageSnf;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
