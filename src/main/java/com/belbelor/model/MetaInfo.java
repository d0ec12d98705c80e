/*
 * Groups four strings passed once to the constructor; the fields are private, and no member here
 * reads or changes them afterwards.
 */
package com.belbelor.model;

public class MetaInfo{
    public MetaInfo(String timestamp, String mapVersion, String moduleVersion, String interfaceVersion){
         this.timestamp = timestamp;
         this.mapVersion = mapVersion;
         this.moduleVersion = moduleVersion;
         this.interfaceVersion = interfaceVersion;
    }

    private String timestamp;
    private String mapVersion;
    private String moduleVersion;
    private String interfaceVersion;
}
