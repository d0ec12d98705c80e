/*
 * Mutable bean describing one moment: start and end times and places, type, distance, task
 * details, signature and status fields. Most setters store values unchanged. setDistance formats
 * metres as a kilometre label, setCreationdate and setScheduledtime strip a parenthesised date
 * wrapper, and setTaskStatus turns null into "1". The start and end date strings are rebuilt from
 * the longs on every read. starttimeComparator orders moments by those strings, while the natural
 * ordering treats all moments as equal.
 */
package com.belbelor.activity;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Bean holder for moment details.
 */
public class MomentDisplay implements Comparable<MomentDisplay> {

	private long startdate;
	private long enddate;
	private String startlocation; 
	private String stoplocation;
	private int momenttype;
	private String distance;
	private float distancekm;
	private String endtime;
	private String starttime;	
	private String activity;
	private boolean privacy;
	private String taskid;
	private String subject;
	private String taskstatus;

	private String creationdate;
	private String scheduledtime;
	private boolean issignature;
	private String signee;

	private String smsnotificationnumber;
	private String startdatecomp;
	private String enddatecomp;
	private String momstartlat;
	private String momstartlong;
	private String momstoplat;
	private String momstoplong;
	private Float momaccel;
	private Float momdecell;
	
	private String taskdescription;
	private int status;
	private String statusname;    
	private String statuscolorcode;
	
	public long getStartdate() {
		return startdate;
	}

	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}

	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}

	public String getStartlocation() {
		return startlocation;
	}

	public void setStartlocation(String startlocation) {
		this.startlocation = startlocation;
	}

	public String getStoplocation() {
		return stoplocation;
	}

	public void setStoplocation(String stoplocation) {
		this.stoplocation = stoplocation;
	}

	public int getMomenttype() {
		return momenttype;
	}

	public void setMomenttype(int momenttype) {
		this.momenttype = momenttype;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Reads the input as metres and stores a one-decimal kilometre label: "1250" becomes 1.25,
	 * rounds half up to "1.3" and is stored as "1.3 km"; "0" skips formatting and gives "0 km".
	 * Text that does not parse is stored unchanged, without the suffix. Null throws at equals into
	 * the generic catch, leaving the field as it was.
	 */
	public void setDistance(String distance) {
		
		String distanceString= "0";
		try{
			if(!distance.equals("0")){
			Float distInm = Float.parseFloat(distance)/1000;//km			
			Locale.getDefault();
			// Locale.US gives '.' as the separator so new Float can parse the text. Grouping is
			// turned off: "1234567" → "1234.6".
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(1);
			nf.setMinimumFractionDigits(1);
			nf.setRoundingMode(RoundingMode.HALF_UP);
			// The minimum of one fraction digit survives the round trip through Float, so 5000
			// metres gives "5.0".
			Float distFr = new Float(nf.format(distInm));
			distanceString = distFr.toString();
			}
			this.distance = distanceString.concat(" km");
		}
		catch(NumberFormatException ex){
			this.distance=distance;
		}
		catch(Exception ex){
			
		}
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public boolean getPrivacy() {
		return privacy;
	}

	public void setPrivacy(boolean privacy) {
		this.privacy = privacy;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		try{
		this.taskid = taskid;
		} catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		try{
			this.subject = subject;
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public String getTaskStatus() {
		return taskstatus;
	}

	/**
	 * Only null is replaced; an empty string is stored as is.
	 */
	public void setTaskStatus(String taskstatus) {
		try{
			if(taskstatus==null)
					this.taskstatus = "1";
			else
					this.taskstatus = taskstatus;
					
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public String getCreationdate() {
		return creationdate;
	}

	/**
	 * Scratch value shared by setCreationdate and setScheduledtime; it keeps the result of
	 * whichever ran last.
	 */
	String timeBuff = null;
	/**
	 * Strings of 19 or more characters go through JsonDateToDate, and shorter ones are stored
	 * unchanged. Null, or a string the helper cannot cut, becomes "n.a". For example,
	 * "abcdefghij-klmnopqr" is 19 characters, contains '-' and has no parentheses, so the end
	 * index is -6, substring throws and "n.a" is stored.
	 */
	public void setCreationdate(String creationdate) {
		timeBuff = creationdate;
		try {
			if (timeBuff.length() >= 19)
				timeBuff = JsonDateToDate(timeBuff);
		} catch (Exception Ex) {
			timeBuff ="n.a";
		}
		this.creationdate = timeBuff;
	}

	public String getScheduledtime() {
		return scheduledtime;
	}

	/**
	 * Same normalisation as setCreationdate, using the same timeBuff.
	 */
	public void setScheduledtime(String scheduledtime) {
		timeBuff = scheduledtime;
		try {
			if (timeBuff.length() >= 19)
				timeBuff = JsonDateToDate(timeBuff);
		} catch (Exception Ex) {
			timeBuff ="n.a";
		}
		this.scheduledtime = timeBuff;
	}
	/***
	 * 
	 * @param datewcf date string holding its value between parentheses
	 * @return the value between the parentheses, without a trailing zone offset
	 */
	public static String JsonDateToDate(String datewcf){
		// '(' at 5 and ')' at 24 in "/Date(1400000000000+0000)/", with a '+' present, give
		// substring(6, 19), which is "1400000000000". Without '(' the start index is -1 + 1 = 0.
		int ini = datewcf.indexOf("(");
		int fim = 0;
        if(datewcf.contains("+")|| datewcf.contains("-"))
        		fim = datewcf.indexOf(")")-5;//remove the '+0000'	
        else
        	fim = datewcf.indexOf(")");
		return datewcf.substring(ini+1,fim);
	}

	public boolean getIssignature() {
		return issignature;
	}

	public void setIssignature(boolean issignature) {
		this.issignature = issignature;
	}
	public String getSmsnotificationnumber() {
		return smsnotificationnumber;
	}

	public void setSmsnotificationnumber(String smsnotificationnumber) {
		try{
			this.smsnotificationnumber = smsnotificationnumber;
			} catch(Exception ex){
				ex.printStackTrace();
			}
	}
	
	
	public String getSignee() {
		return signee;
	}

	public void setSignee(String signee) {
		try{
		this.signee = signee;
		} catch(Exception ex){
			ex.printStackTrace();
		}	
	}

	/**
	 * Independent of the distance label; setDistance does not update it.
	 */
	public float getDistancekm(){
		return distancekm;
	}
	
	public void setDistancekm(float distancekm){
		this.distancekm = distancekm;
	}
	  public String getMomstartlat() {
	        return momstartlat;
	    }

	    public void setMomstartlat(String momstartlat) {
	        this.momstartlat = momstartlat;
	    }
	    
	    public String getMomstartlong() {
	        return momstartlong;
	    }

	    public void setMomstartlong(String momstartlong) {
	        this.momstartlong = momstartlong;
	    }
	    
	    public String getMomstoplat() {
	        return momstoplat;
	    }

	    public void setMomstoplat(String momstoplat) {
	        this.momstoplat = momstoplat;
	    }
	    
	    public String getMomstoplong() {
	        return momstoplong;
	    }

	    public void setMomstoplong(String momstoplong) {
	        this.momstoplong = momstoplong;
	    }
	    
	    public Float getMomaccel() {
	        return momaccel;
	    }

	    public void setMomaccel(Float momaccel) {
	        this.momaccel = momaccel;
	    }
	    
	    public Float getMomdecell() {
	        return momdecell;
	    }

	    public void setMomdecell(Float momdecell) {
	        this.momdecell = momdecell;
	    }  
	    
	    /**
	     * Rebuilt from startdate on every call, so the string always matches the current long.
	     */
	    public String getStartdatecomp() {
	    	startdatecomp= Long.toString(startdate);
	        return startdatecomp;
	    }
	    
	    public String getEnddatecomp() {
	    	enddatecomp= Long.toString(enddate);
	        return enddatecomp;
	    }
	    
	    public String getTaskdescription() {
	        return taskdescription;
	    }

	    public void setTaskdescription(String taskdescription) {
	        this.taskdescription = taskdescription;
	    }
	    
	    public int getStatus() {
	        return status;
	    }

	    public void setStatus(int status) {
	        this.status = status;
	    }
	    
	    public String getStatusname() {
	        return statusname;
	    }

	    public void setStatusname(String statusname) {
	        this.statusname = statusname;
	    }
	    
	    public String getStatuscolorcode() {
	        return statuscolorcode;
	    }

	    public void setStatuscolorcode(String statuscolorcode) {
	        this.statuscolorcode = statuscolorcode;
	    }
	    
    public static Comparator<MomentDisplay> starttimeComparator 
	                          = new Comparator<MomentDisplay>() {

      @Override
      public int compare(MomentDisplay m1, MomentDisplay m2) {
    	  
        // Strings compare character by character, so this order follows numeric order only when
        // both values have the same number of digits: 9 and 10 give "9" after "10".
        return m1.getStartdatecomp().compareTo(m2.getStartdatecomp());
      }

    };
	@Override
	public int compareTo(MomentDisplay another) {
		// Every pair compares equal, so a stable sort by natural order keeps the input order;
		// starttimeComparator orders by start instead.
		return 0;
	}
		
}
