/*
 * Keeps two lists of TaskDisplay that addItem and clearList always change together; getSize and
 * getList read only the first, which getList returns live rather than copied.
 */
package com.belbelor.object;

import com.belbelor.activity.TaskDisplay;

import java.util.ArrayList;

public final class Task {

	private ArrayList<TaskDisplay> tlist;
	private ArrayList<TaskDisplay> tlst;
	
	public Task(){
		this.tlist = new ArrayList<TaskDisplay>();
		this.tlst = new ArrayList<TaskDisplay>();		
	}	
	public void addItem(TaskDisplay object){
				
		this.tlist.add(object);
		this.tlst.add(object);
	}
	
	public int getSize(){
		return this.tlist.size();
	}
	
	public void clearList(){
		this.tlist.clear();
		this.tlst.clear();
	}
	
	public ArrayList<TaskDisplay> getList(){
		return tlist;
		
	}
	
		
	
}
