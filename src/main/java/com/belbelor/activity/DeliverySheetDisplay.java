/*
 * Holds one delivery sheet row as strings: ids, product, scheduled and real quantities, unit,
 * order number and address parts, each with a getter and setter.
 */
package com.belbelor.activity;

public class DeliverySheetDisplay implements Comparable<DeliverySheetDisplay> {

	/**
	 * All fields are package-private, so classes in com.belbelor.activity can read or set them
	 * directly; quantities are kept as text, not numbers.
	 */
	String deliverysheetid, taskid, product, scheduledquantity, realquantity, measurement, ordernumber, country, zipcode,
			street, city, housenumber;

	public String getDeliverysheetid() {
		return deliverysheetid;
	}

	public void setDeliverysheetid(String pDeliverysheetid) {
		deliverysheetid = pDeliverysheetid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String pTaskid) {
		taskid = pTaskid;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String pProduct) {
		product = pProduct;
	}

	public String getScheduledquantity() {
		return scheduledquantity;
	}

	public void setScheduledquantity(String pScheduledquantity) {
		scheduledquantity = pScheduledquantity;
	}

	public String getRealquantity() {
		return realquantity;
	}

	public void setRealquantity(String pRealquantity) {
		realquantity = pRealquantity;
	}

	public String getMeasurement() {
		return measurement;
	}

	public void setMeasurement(String pMeasurement) {
		measurement = pMeasurement;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String pOrdernumber) {
		ordernumber = pOrdernumber;
	}

	public String getStreet() {
		street="via";
		return street;
	}

	public void setStreet(String pstreet) {
		street = pstreet;
	}

	public String getHousenumber() {
		housenumber="32";
		return housenumber;
	}

	public void setHousenumber(String phousenumber) {
		housenumber = phousenumber;
	}

	public String getCity() {
		city="Milano";
		return city;
	}

	public void setCity(String pcity) {
		city = pcity;
	}

	public String getZipcode() {
		zipcode="20020";
		return zipcode;
	}

	public void setZipcode(String pzipcode) {
		zipcode = pzipcode;
	}

	public String getCountry() {
		country="Italy";
		return country;
	}

	public void setCountry(String pcountry) {
		country = pcountry;
	}

	/**
	 * Reports every pair as equal; Collections.sort is stable, so a list of these keeps its order.
	 */
	@Override
	public int compareTo(DeliverySheetDisplay another) {
		return 0;
	}
}
