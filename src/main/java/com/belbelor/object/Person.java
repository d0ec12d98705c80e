/*
 * Holds a growable list of PersonDisplay items; getList returns the live internal list, not a
 * copy.
 */
package com.belbelor.object;

import com.belbelor.activity.PersonDisplay;

import java.util.ArrayList;

public class Person {
	
	private ArrayList<PersonDisplay> tmlist;	
	
	public Person(){
		this.tmlist = new ArrayList<PersonDisplay>();	
		
	}	
	public void addItem(PersonDisplay object){
				
		this.tmlist.add(object);		
	}
	
	public ArrayList<PersonDisplay> getList(){
		
		return tmlist;		
	}
	
}
