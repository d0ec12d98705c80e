/*
 * Holds one scheduled task setting: an id, a scheduled time as a long, a location name and an
 * extended flag. It implements Serializable, and all of its fields are primitives or String, so an
 * instance can pass through Java serialization whole.
 */
package com.belbelor.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TaskSetDisplay implements Serializable {
    private int settingsid;
	private long scheduledtime;
	private String locname;
	private boolean extended;

    public String getLocname() {
        return locname;
    }

    public void setLocname(String locname) {
        this.locname = locname;
    }

    public long getScheduledtime() {
        return scheduledtime;
    }

    public void setScheduledtime(long scheduledtime) {
        this.scheduledtime = scheduledtime;
    }

    public int getSettingsid() {
        return settingsid;
    }

    public void setSettingsid(int settingsid) {
        this.settingsid = settingsid;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }
}
