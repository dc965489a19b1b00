/*
 * Parses a vehicle locations feed for one route into Vehicle objects. Each vehicle element is read
 * one attribute at a time, and only the attributes present are set. The vehicle is kept only when
 * its predictable attribute equals "true", ignoring case. getVehicles returns the kept vehicles in
 * feed order, and getURL builds the request from routeID and the inherited TA.
 */
package com.galdatra.bus.tracker.xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VehicleXMLHandler extends BASEXMLHandler {

	List<Vehicle> listVehicle = new ArrayList<Vehicle>();
	String routeID;

	public VehicleXMLHandler(String routeID, String ta) {
		super();
		this.routeID = routeID;
		init(ta);
	}

	public List<Vehicle> getVehicles() {
		return listVehicle;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The base class handling runs before the vehicle element is matched.
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("vehicle")) {

			Vehicle vehicle = new Vehicle();
			
			// Each attribute is checked for null first, so an absent one leaves the field's
			// default and never reaches a parse call; a present but non-numeric lat, lon,
			// secsSinceReport, heading or speedKmHr still throws NumberFormatException.
			if(attributes.getValue("id")!=null) vehicle.setVid(attributes.getValue("id"));
			if(attributes.getValue("routeTag")!=null) vehicle.setRouteName(attributes.getValue("routeTag"));
			if(attributes.getValue("dirTag")!=null) vehicle.setDir(attributes.getValue("dirTag"));
			if(attributes.getValue("lat")!=null) vehicle.setLat(Double.parseDouble(attributes.getValue("lat")));
			if(attributes.getValue("lon")!=null) vehicle.setLon(Double.parseDouble(attributes.getValue("lon")));
			if(attributes.getValue("secsSinceReport")!=null) vehicle.setSecSinceReport(Integer.parseInt(attributes.getValue("secsSinceReport")));
			if(attributes.getValue("predictable")!=null) vehicle.setPredictable("true".equalsIgnoreCase(attributes.getValue("predictable")));
			if(attributes.getValue("heading")!=null) vehicle.setHeading(Integer.parseInt(attributes.getValue("heading")));
			if(attributes.getValue("speedKmHr")!=null) vehicle.setSpeedKM(Double.parseDouble(attributes.getValue("speedKmHr")));
			
			// Only predictable vehicles are kept
			if(vehicle.isPredictable()){
				// A vehicle with no predictable attribute keeps false and is dropped here.
				listVehicle.add(vehicle);
			}
		}
	}

	@Override
	public URL getURL() {
		URL url = null;
		try {
			url = new URL(
					"http://webservices.nextbus.com/service/publicXMLFeed?command=vehicleLocations&a="
							+ TA + "&r=" + routeID + "&t=0");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public BASEXMLHandler getHandler() {
		return this;
	}

}
