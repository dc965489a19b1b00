/*
 * Holds a route as RouteXMLHandler fills it: the number comes from the feed's tag attribute and
 * the name from its title. For ta mbta and number 39, getKey gives mbta-39.
 */
package com.galdatra.bus.tracker.xml;

public class Route {
	String name;
	String number;
	String ta;

	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public String getTa() {
		return ta;
	}
	/**
	 * The "ta-number" key under which BusTracker caches this route's directions.
	 */
	public String getKey() {
		return ta + "-" + number;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setTa(String ta) {
		this.ta = ta;
	}
}
