/*
 * Mutable bean for one message: identifiers, text, timestamps held as longs, direction, state and
 * a day label, each with a plain getter and setter. A static helper pulls the value out of a
 * parenthesised date string. The natural ordering treats every message as equal.
 */
package com.belbelor.activity;

public class MessageDisplay implements Comparable<Object> {

	private String messageid;	
	private String senderid;
	private String receiverid;
	private String unitid;
	private String message;
	private long creationdate;
	private long datesent;
	private int direction;
	private int state;
	private long deleteddate;
	private long modified;
	private String msgDay;
	

	
	public String getMsgDay() {
		return msgDay;
	}

	public void setMsgDay(String msgDay) {
		this.msgDay = msgDay;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	
	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}
	
	public String getReceiverid() {
		return receiverid;
	}

	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}
	
	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public long getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(long creationdate) {
		this.creationdate = creationdate;
	}
	
	public long getDatesent() {
		return datesent;
	}

	public void setDatesent(long datesent) {
		this.datesent = datesent;
	}
	
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public long getDeleteddate() {
		return deleteddate;
	}

	public void setDeleteddate(long deleteddate) {
		this.deleteddate = deleteddate;
	}
	
	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}
	

	/***
	 * 
	 * @param datewcf date string holding its value between parentheses
	 * @return the value between the parentheses, without a trailing zone offset
	 */
	public static String JsonDateToDate(String datewcf){
		// Traced: "/Date(1400000000000+0000)/" has '(' at 5 and ')' at 24 and contains '+', so the
		// end becomes 19 and substring(6, 19) returns "1400000000000". Any '+' or '-' anywhere in
		// the text triggers the five-character cut, a leading minus sign included. With no ')' the
		// end is negative and substring throws. Null input throws at indexOf.
		int ini = datewcf.indexOf("(");
		int fim = 0;
        if(datewcf.contains("+")|| datewcf.contains("-"))
        		fim = datewcf.indexOf(")")-5;//remove the '+0000'	
        else
        	fim = datewcf.indexOf(")");
		return datewcf.substring(ini+1,fim);
	}
	
	@Override
	public int compareTo(Object another) {
		// Every pair compares equal, so a stable sort such as Collections.sort leaves messages in
		// their input order.
		return 0;
	}

	}
