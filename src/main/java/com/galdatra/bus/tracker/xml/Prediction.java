/*
 * Holds one arrival or departure estimate for a stop on a route. PredictionXMLHandler fills it
 * from the predictions, direction and prediction elements and sorts the results by minutes.
 */
package com.galdatra.bus.tracker.xml;

public class Prediction {
	
	String routeNO;
	String routeName;
	String stopNumber;
	String stopName;
	String vechile;
	long approchTime;
	String routeDir;
	int seconds;
	int minutes;
	/**
	 * True only when the isDeparture attribute equals "true", ignoring case; an absent attribute
	 * or any other text gives false.
	 */
	boolean isDepature;
	
	public String getRouteDir() {
		return routeDir;
	}
	public void setRouteDir(String routeDir) {
		this.routeDir = routeDir;
	}
	
	public String getRouteNO() {
		return routeNO;
	}
	public String getRouteName() {
		return routeName;
	}
	public String getStopNumber() {
		return stopNumber;
	}
	public String getStopName() {
		return stopName;
	}
	public long getApprochTime() {
		return approchTime;
	}
	public int getSeconds() {
		return seconds;
	}
	public int getMinutes() {
		return minutes;
	}
	public boolean isDepature() {
		return isDepature;
	}
	public String getVechile() {
		return vechile;
	}
	public void setRouteNO(String routeNO) {
		this.routeNO = routeNO;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public void setStopNumber(String stopNumber) {
		this.stopNumber = stopNumber;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public void setApprochTime(long approchTime) {
		this.approchTime = approchTime;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public void setDepature(boolean isDepature) {
		this.isDepature = isDepature;
	}
	/**
	 * Null or empty input is stored as "N/A", so once this setter has run the getter returns
	 * neither null nor empty text; for example, an absent vehicle attribute yields "N/A".
	 */
	public void setVechile(String vechile) {
		if (vechile == null || vechile.isEmpty()) {
			this.vechile = "N/A";
		}else this.vechile = vechile;
	}
	
}
