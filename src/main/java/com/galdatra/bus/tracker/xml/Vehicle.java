/*
 * Holds one vehicle position report, filled by VehicleXMLHandler from a vehicle element's
 * attributes; an attribute the handler finds absent leaves its field at the Java default.
 */
package com.galdatra.bus.tracker.xml;

public class Vehicle {
	//<vehicle id="1019" routeTag="004" dirTag="4___I_F00_453" lat="33.1559" lon="-96.7315" secsSinceReport="9" predictable="true" heading="24" speedKm
	String vid,routeName,dir;
	/**
	 * speedKM comes from the speedKmHr attribute.
	 */
	double lat,lon,speedKM;
	boolean predictable;
	int  secSinceReport,heading;
	

	
	public String getVid() {
		return vid;
	}
	public String getRouteName() {
		return routeName;
	}
	public String getDir() {
		return dir;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public int getSecSinceReport() {
		return secSinceReport;
	}
	public boolean isPredictable() {
		return predictable;
	}
	public int getHeading() {
		return heading;
	}
	
	public double getSpeedKM() {
		return speedKM;
	}
	public void setVid(String vid) {
		// Null or empty input becomes "N/A"; vid stays null if this setter is never called, as
		// happens when the id attribute is absent.
		if (vid == null || vid.isEmpty()) {
			this.vid = "N/A";
		}else this.vid = vid;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setSecSinceReport(int secSinceReport) {
		this.secSinceReport = secSinceReport;
	}
	public void setPredictable(boolean predictable) {
		this.predictable = predictable;
	}
	public void setHeading(int heading) {
		this.heading = heading;
	}
	
	public void setSpeedKM(double speedKM) {
		this.speedKM = speedKM;
	}
	
	
}
