/*
 * Holds display data for one asset: identifiers, type, name, description, status, position, a
 * timestamp and several integer ids, exposed as public fields and as getter and setter pairs.
 * Instances order by the dropoff flag alone, so a sort puts assets whose flag is false before
 * those whose flag is true.
 */
package com.belbelor.activity;

public class AssetDisplay implements Comparable<AssetDisplay>{
    public int assetid;
    public String asset;
    public String assettypeid;
    public String assettypename;
    public String assettname;
    /**
     * Stored as a plain long; no unit is fixed here.
     */
    public long asset_timestamp;

    public String getAsset_description() {
        return asset_description;
    }

    public void setAsset_description(String asset_description) {
        this.asset_description = asset_description;
    }

    /**
     * The fields are public as well, so code may bypass the setters, and the accessors add no
     * checks.
     */
    public String asset_description;

    public int getAsset_status() {
        return asset_status;
    }

    public void setAsset_status(int asset_status) {
        this.asset_status = asset_status;
    }

    public int asset_status;
    /**
     * These are boxed Doubles, so latitude and longitude stay null until set, and unboxing a null
     * into a double throws NullPointerException.
     */
    public Double asset_latitude, asset_longitude;
    public int asset_vehicleid, asset_historyid, asset_taskid, assett_locationid;


    /**
     * This is a boxed Boolean that stays null until set, and compareTo requires it to be non-null
     * on both objects.
     */
    public Boolean dropoff;

    public int getAssetid() {
        return assetid;
    }

    public void setAssetid(int assetid) {
        this.assetid = assetid;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public String getAssettypeid() {
        return assettypeid;
    }

    public void setAssettypeid(String assettypeid) {
        this.assettypeid = assettypeid;
    }

    public String getAssettypename() {
        return assettypename;
    }

    public void setAssettypename(String assettypename) {
        this.assettypename = assettypename;
    }

    public String getAssettname() {
        return assettname;
    }

    public void setAssettname(String assettname) {
        this.assettname = assettname;
    }

    public Boolean getDropoff() {
        return dropoff;
    }

    public void setDropoff(Boolean dropoff) {
        this.dropoff = dropoff;
    }
    public long getAsset_timestamp() {
        return asset_timestamp;
    }
    public void setAsset_timestamp(long asset_timestamp) {
        this.asset_timestamp = asset_timestamp;
    }

    public Double getAsset_latitude() {
        return asset_latitude;
    }

    public void setAsset_latitude(Double asset_latitude) {
        this.asset_latitude = asset_latitude;
    }

    public int getAsset_vehicleid() {
        return asset_vehicleid;
    }

    public void setAsset_vehicleid(int asset_vehicleid) {
        this.asset_vehicleid = asset_vehicleid;
    }

    public int getAsset_historyid() {
        return asset_historyid;
    }

    public void setAsset_historyid(int asset_historyid) {
        this.asset_historyid = asset_historyid;
    }

    public Double getAsset_longitude() {
        return asset_longitude;
    }

    public void setAsset_longitude(Double asset_longitude) {
        this.asset_longitude = asset_longitude;
    }

    public int getAsset_taskid() {
        return asset_taskid;
    }

    public void setAsset_taskid(int asset_taskid) {
        this.asset_taskid = asset_taskid;
    }

    public int getAssett_locationid() {
        return assett_locationid;
    }

    public void setAssett_locationid(int assett_locationid) {
        this.assett_locationid = assett_locationid;
    }

        @Override
    public int compareTo(AssetDisplay b) {
        // Boolean.compareTo puts false before true and returns 0 for equal flags, so assets with
        // the same dropoff value tie whatever their other fields hold. For example, flags true,
        // false, true sort as false, true, true. A null flag on either side throws
        // NullPointerException.
        return (getDropoff().compareTo(b.getDropoff()));
    }
}
