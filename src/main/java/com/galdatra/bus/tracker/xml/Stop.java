/*
 * Holds one stop: its number and name as text, its latitude and longitude as doubles, and an int
 * id. No setter checks its value.
 */
package com.galdatra.bus.tracker.xml;

public class Stop {
	String number;
	String name;
	double lat, lon;
	int id;

	public String getNumber() {
		return number;
	}
	public String getName() {
		return name;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public int getId() {
		return id;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setId(int id) {
		this.id = id;
	}
}
