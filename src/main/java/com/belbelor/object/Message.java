/*
 * Holds a growable list of MessageDisplay items; getList returns the live internal list, so
 * changes by callers affect this object.
 */
package com.belbelor.object;

import com.belbelor.activity.MessageDisplay;

import java.util.ArrayList;

public class Message {

	private ArrayList<MessageDisplay> mlist;
	
	public Message(){
		
		this.mlist = new ArrayList<MessageDisplay>();			
	}
	public void addItem(MessageDisplay object){
				
		this.mlist.add(object);
	}
	public void clearList(){
		this.mlist.clear();
	}
	
	public ArrayList<MessageDisplay> getList(){
				
		return mlist;
	}
	
}
