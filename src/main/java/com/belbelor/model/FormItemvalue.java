package com.belbelor.model;

/**
 * One stored answer of a task form: the form item id and its value, both as text.
 */
public class FormItemvalue {
	private String itemid;
	private String itemvalue;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getItemvalue() {
		return itemvalue;
	}

	public void setItemvalue(String itemvalue) {
		this.itemvalue = itemvalue;
	}
}
