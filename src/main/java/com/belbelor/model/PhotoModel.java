/*
 * Holds one photo entry as two file name strings, an int queue value, a long dateuploaded value
 * and a taskid string, each set and read through its own getter and setter with no checks or
 * conversion.
 */
package com.belbelor.model;

@SuppressWarnings("unused")
public class PhotoModel {
    private String filenamenopath;
    private String filename;
	private int queue;
	/**
	 * Stays 0 until setDateuploaded is called, since a long field defaults to zero.
	 */
	private long dateuploaded;
	private String taskid;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilenamenopath() {
        return filenamenopath;
    }

    public void setFilenamenopath(String filenamenopath) {
        this.filenamenopath = filenamenopath;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public long getDateuploaded() {
        return dateuploaded;
    }

    public void setDateuploaded(long dateuploaded) {
        this.dateuploaded = dateuploaded;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }
}
