/*
 * Plain mutable bean: every field starts null, each setter stores its argument unchecked and each
 * getter hands it back unchanged, so callers fill only the fields their source has and readers
 * must allow for null.
 */
package com.belbelor.model;

/**
 * One task attachment, as read from the server, the attach table or a photo to send. file holds
 * the Base64 body; every field is text.
 */
public class TaskAttachmentDisplay {
	/**
	 * Identifies the file; nothing here checks that it is unique or set.
	 */
	private String fileid;
	private String filename;
	private String filetypeid;
	private String file;
	/**
	 * Size kept as text; a caller wanting a number must parse it and handle null or non-numeric
	 * text.
	 */
	private String filesize;
	private String extention;
	/**
	 * Upload date kept as text in the form the source gives; nothing here parses it.
	 */
	private String dateuploaded;
	private String tagid;
	private String tagname;
	private String description;
	private String taskid;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletypeid() {
		return filetypeid;
	}

	public void setFiletypeid(String filetypeid) {
		this.filetypeid = filetypeid;
	}

	public String getFile() {
		return file;
	}

	/**
	 * The string is kept by reference, so a large body stays in memory for as long as this object
	 * does.
	 */
	public void setFile(String file) {
		this.file = file;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getExtention() {
		return extention;
	}

	public void setExtention(String extention) {
		this.extention = extention;
	}

	public String getDateuploaded() {
		return dateuploaded;
	}

	public void setDateuploaded(String dateuploaded) {
		this.dateuploaded = dateuploaded;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
}
