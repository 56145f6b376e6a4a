/*
 * Plain mutable holder for one beacon's type and its identifier strings; the constructor sets them
 * together and the setters change them one field at a time, with no validation or parsing.
 */
package com.ce.android.base.app.model;

public class Beacon {

    /**
     * The four beacon formats a Beacon can be tagged with; nothing here enforces which ID fields
     * matter for each format.
     */
    public enum BeaconType {
        iBeacon, RadBeacon, EddyStoneUID, EddyStoneURL;
    }

    private BeaconType beaconType;
    private String beaconUUID;
    private String beaconID1;
    private String beaconID2;
    private String beaconID3;
    private String uniqueID;

    /**
     * Stores every argument as given, so null values are accepted and returned unchanged by the
     * getters.
     */
    public Beacon(BeaconType beaconType, String beaconUUID, String beaconID1, String beaconID2, String beaconID3, String uniqueID) {
        super();
        this.beaconType = beaconType;
        this.beaconUUID = beaconUUID;
        this.beaconID1 = beaconID1;
        this.beaconID2 = beaconID2;
        this.beaconID3 = beaconID3;
        this.uniqueID = uniqueID;
    }

    public BeaconType getBeaconType() {
        return beaconType;
    }

    public void setBeaconType(BeaconType beaconType) {
        this.beaconType = beaconType;
    }

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public void setBeaconUUID(String beaconUUID) {
        this.beaconUUID = beaconUUID;
    }

    public String getBeaconID1() {
        return beaconID1;
    }

    public void setBeaconID1(String beaconID1) {
        this.beaconID1 = beaconID1;
    }

    public String getBeaconID2() {
        return beaconID2;
    }

    public void setBeaconID2(String beaconID2) {
        this.beaconID2 = beaconID2;
    }

    public String getBeaconID3() {
        return beaconID3;
    }

    public void setBeaconID3(String beaconID3) {
        this.beaconID3 = beaconID3;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

}
