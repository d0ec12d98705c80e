/*
 * Mutable holder pairing a continent id with an English title. The title accessors read and write
 * the field countinentenglishtitle, whose spelling differs from theirs.
 */
package com.belbelor.activity;

public class MapLoaderCountryDisplay {

  	long continentid;
  	String countinentenglishtitle;
  		
	public String getContinentenglishtitle() {
		return countinentenglishtitle;
	}

	public void setContinentenglishtitle(String continentenglishtitle) {
		this.countinentenglishtitle = continentenglishtitle;
	}
	
	public long getcontinentid() {
		return continentid;
	}

	public void setContinentid(long continentid) {
		this.continentid = continentid;
	}
}
