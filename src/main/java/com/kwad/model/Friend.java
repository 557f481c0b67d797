/*
 * Plain contact record with public fields. toString joins the id, the name and the email list with
 * " - ", and FriendListSorter orders friends by name.
 */
package com.kwad.model;

import java.util.ArrayList;
import java.util.Comparator;

public class Friend{


	public String id;
	public String name;
	public String photoUri;
	public ArrayList<String> emailAddresses = new ArrayList<String>();
	
	public String username;
	

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(this.id + " - ");
		s.append(this.name + " - ");
		// For id "7", name "Ann" and no emails, the result is "7 - Ann - []".
		s.append(this.emailAddresses.toString());
		return s.toString();
	}
	
	public static class FriendListSorter implements Comparator<Friend> {  
		  
	    @Override  
	    public int compare(Friend object1, Friend object2) {   
	        // String.compareTo is case-sensitive, so "Zed" sorts before "amy".
	        return object1.name.compareTo(object2.name);  
	    }  
	}

}
