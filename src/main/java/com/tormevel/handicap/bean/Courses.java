/*
 * Named group of Course beans; not Serializable, unlike the Base beans.
 */
package com.tormevel.handicap.bean;

import java.util.List;

public class Courses {
	public String name;
	public List<Course> courseList;
	
	public Courses(){}
}
