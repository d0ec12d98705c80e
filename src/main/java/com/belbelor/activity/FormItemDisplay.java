/*
 * Plain data holder for one form item. Every field starts at the Java default (0, false or null),
 * and each setter stores its value without any check or conversion.
 */
package com.belbelor.activity;

/**
 * One item of a task form, as in the form table. itemtypeid picks the input: 2 number, 3 check
 * box, 4 date, 5 time, anything else text.
 */
public class FormItemDisplay {
	private int formitemid;
	private int formid;
	private String formname;
	private String itemname;
	private int itemid;
	/**
	 * A raw code, stored as given; nothing here maps it to an input kind, so unknown codes pass
	 * through unchanged.
	 */
	private int itemtypeid;
	private boolean active;
	private String measurement;
	private boolean mandatory;
	/**
	 * Only a flag; nothing here rounds values or checks them against it.
	 */
	private boolean decimals;
	/**
	 * Stored without a range check, so 0 or a negative count passes through unchanged.
	 */
	private int maxcharacters;
	private int taskid;

	public int getFormitemid() {
		return formitemid;
	}

	public void setFormitemid(int formitemid) {
		this.formitemid = formitemid;
	}

	public int getFormid() {
		return formid;
	}

	public void setFormid(int formid) {
		this.formid = formid;
	}

	public String getFormname() {
		return formname;
	}

	public void setFormname(String formname) {
		this.formname = formname;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getItemtypeid() {
		return itemtypeid;
	}

	public void setItemtypeid(int itemtypeid) {
		this.itemtypeid = itemtypeid;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getMeasurement() {
		return measurement;
	}

	public void setMeasurement(String measurement) {
		this.measurement = measurement;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isDecimals() {
		return decimals;
	}

	public void setDecimals(boolean decimals) {
		this.decimals = decimals;
	}

	public int getMaxcharacters() {
		return maxcharacters;
	}

	public void setMaxcharacters(int maxcharacters) {
		this.maxcharacters = maxcharacters;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}
}
