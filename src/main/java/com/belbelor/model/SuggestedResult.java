/*
 * Describes one search suggestion with a title, a vicinity, a display distance string, a numeric
 * distance, and destination coordinates and type. Its natural ordering ranks all results equal,
 * while the static distanceComparator orders them by the numeric destdist.
 */
package com.belbelor.model;

import java.util.Comparator;

public class SuggestedResult implements Comparable<Object> {
    private String highlightedtitle;
    private String vicinity;
	private String distance;
	/**
	 * Boxed and may be null; distanceComparator then throws NullPointerException.
	 */
	private Double destdist;
	private Double destlat;
	private Double destlng;
	private int desttype;

    public Double getDestdist() {
        return destdist;
    }

    public void setDestdist(Double destdist) {
        this.destdist = destdist;
    }

    public String getHighlightedtitle() {
        return highlightedtitle;
    }

    public void setHighlightedtitle(String highlightedtitle) {
        this.highlightedtitle = highlightedtitle;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Double getDestlat() {
        return destlat;
    }

    public void setDestlat(Double destlat) {
        this.destlat = destlat;
    }

    public Double getDestlng() {
        return destlng;
    }

    public void setDestlng(Double destlng) {
        this.destlng = destlng;
    }

    public int getDesttype() {
        return desttype;
    }

    public void setDesttype(int desttype) {
        this.desttype = desttype;
    }


    /**
     * Returns 0 for every argument, so sorting by natural order keeps the existing order under a
     * stable sort.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * Sorts ascending by destdist through Double.compareTo: comparing 1.5 against 3.2 returns a
     * negative value, so the 1.5 result comes first; NaN sorts after every number.
     */
    public static Comparator<SuggestedResult> distanceComparator = new Comparator<SuggestedResult>()
    {

        @Override
        public int compare(SuggestedResult m1, SuggestedResult m2)
        {
            return m1.getDestdist().compareTo(m2.getDestdist());
        }
    };
}
