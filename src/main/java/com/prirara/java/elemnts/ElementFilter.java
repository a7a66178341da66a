/*
 * Returns a new list holding, in source order, the elements of the source list that the matcher
 * accepts.
 */
package com.prirara.java.elemnts;

import com.torrazo.util.Matcher;

import java.util.ArrayList;
import java.util.List;

public class ElementFilter {
	 public static List filter(Matcher m, List source) {
		    List result = new ArrayList();
		    for(Object t:source){
		    	if (m.matches(t))
		    		result.add(t);
		    }
		    return result;
		 }
	}
