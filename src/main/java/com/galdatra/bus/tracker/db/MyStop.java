/*
 * A plain holder with no checks: every setter stores its argument as given, and getRouteKey builds
 * its key afresh on each call from ta and routeDesignator. For ta mbta and designator 39 it
 * returns mbta-39, which is the text Route.getKey gives for the same agency and route number. A
 * null part shows up as the text null, because Java string concatenation writes null that way.
 */
package com.galdatra.bus.tracker.db;

/**
 * One saved stop, a row of DBHelper's myStops table.
 */
public class MyStop {
	int id;
	String routeName;
	String routeDesignator;
	String stopId;
	String stopName;
	String direction;
	int directionIndex;
	String ta;

	public int getId() {
		return id;
	}
	public String getRouteName() {
		return routeName;
	}
	public String getRouteDesignator() {
		return routeDesignator;
	}
	public String getStopId() {
		return stopId;
	}
	public String getStopName() {
		return stopName;
	}
	public String getDirection() {
		return direction;
	}
	public int getDirectionIndex() {
		return directionIndex;
	}
	public String getTa() {
		return ta;
	}
	/**
	 * The same "ta-number" key under which BusTracker caches a route's directions.
	 */
	public String getRouteKey() {
		return ta + "-" + routeDesignator;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public void setRouteDesignator(String routeDesignator) {
		this.routeDesignator = routeDesignator;
	}
	public void setStopId(String stopId) {
		this.stopId = stopId;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public void setDirectionIndex(int directionIndex) {
		this.directionIndex = directionIndex;
	}
	public void setTa(String ta) {
		this.ta = ta;
	}
}
