/*
 * Holds the four settings an AppcConnection needs (tpName, remoteLu, localLu, mode) and opens
 * connections with them. Each starts as an empty string and can be changed through its setter or,
 * as a group, through set with a Properties object; list writes them back under the same keys.
 */
package com.melnero.net;

public class AppcDriver extends NetworkDriver {

    private String tpName;
    private String remoteLu;
    private String localLu;
    private String mode;

    public void setTpName(String tpName) { this.tpName = tpName; }
    public String getTpName() { return tpName; }

    public void setRemoteLu(String remoteLu) { this.remoteLu = remoteLu; }
    public String getRemoteLu() { return remoteLu; }

    public void setLocalLu(String localLu) { this.localLu = localLu; }
    public String getLocalLu() { return localLu; }

    public void setMode(String mode) { this.mode = mode; }
    public String getMode() { return mode; }

    /**
     * Properties rejects null values, so a setting that was set to null makes this throw
     * NullPointerException.
     */
    public void list(java.util.Properties info) {
        info.put("tpName", tpName);
        info.put("remoteLu", remoteLu);
        info.put("localLu", localLu);
        info.put("mode", mode);
    }
    /**
     * A null argument is ignored, and a missing key keeps the current value.
     */
    public void set(java.util.Properties info) {
        if(info == null) return;

        tpName = info.getProperty("tpName", tpName);
        remoteLu = info.getProperty("remoteLu", remoteLu);
        localLu = info.getProperty("localLu", localLu);
        mode = info.getProperty("mode", mode);
    }

    public com.melnero.net.NetworkConnection connect(String userid, String password) throws java.io.IOException {
        return new AppcConnection(this, userid, password);
    }

    /**
     * Opens with empty strings as the userid and password.
     */
    public com.melnero.net.NetworkConnection connect() throws java.io.IOException {
        return new AppcConnection(this, "", "");
    }

    private final void initFields() {
        tpName = "";
        remoteLu = "";
        localLu = "";
        mode = "";
    }

    public AppcDriver() {
        initFields();
    }
}
