/*
 * Parses a route configuration feed into a list of Direction objects whose stops carry location
 * details. A stop element with a title is a full stop definition, kept in mapStop by its tag. A
 * stop element without a title is a reference, appended to the direction currently open, and
 * endElement adds that direction to the list when it closes. getDirections then resolves every
 * reference against mapStop, so definitions may come before or after the directions that use them.
 */
package com.galdatra.bus.tracker.xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RouteConfigXMLHandler extends BASEXMLHandler  {
	
	Direction direction;
	/**
	 * Keyed by stop tag; a repeated tag replaces the earlier definition.
	 */
	Map<String, Stop> mapStop = new HashMap<String, Stop>();
	List<Direction> listDirection = new ArrayList<Direction>();
	
	String routeID;
	
	public RouteConfigXMLHandler(String routeID,String ta){
		super();
		this.routeID = routeID;
		init(ta);
	}
	
	/**
	 * Resolving changes the Stop objects inside listDirection and runs again on every call; each
	 * referenced tag is expected to have a definition in mapStop.
	 */
	public List<Direction> getDirections(){
		// Fill each direction's stop references with the details of the matching route stop
		for (int i = 0; i < listDirection.size(); i++) {
			List<Stop> stopsTemp = listDirection.get(i).getListStop();
			for (int j = 0; j <stopsTemp.size(); j++) {
				stopsTemp.get(j).setLat(mapStop.get(stopsTemp.get(j).getNumber()).getLat());
				stopsTemp.get(j).setLon(mapStop.get(stopsTemp.get(j).getNumber()).getLon());
				stopsTemp.get(j).setName(mapStop.get(stopsTemp.get(j).getNumber()).getName());
				stopsTemp.get(j).setId(mapStop.get(stopsTemp.get(j).getNumber()).getId());
			}
		}
		return listDirection;
	}

	@Override
	public void startElement(String uri, String localName,
			String name, Attributes attributes) throws SAXException {

		// A stop element without a title counts as a reference and needs a direction already
		// started by an enclosing direction element.
		if (localName.equalsIgnoreCase("stop")&&attributes.getValue("title")==null) {
			Stop stop = new Stop();
			stop.setNumber(attributes.getValue("tag"));
			direction.getListStop().add(stop);
		}else
		if(localName.equalsIgnoreCase("stop")&&attributes.getValue("title")!=null){
			Stop stop = new Stop();
			stop.setNumber(attributes.getValue("tag"));
			stop.setName(attributes.getValue("title"));
			stop.setLat(Double.parseDouble(attributes.getValue("lat")));
			stop.setLon(Double.parseDouble(attributes.getValue("lon")));
			// stopId is optional; without it the stop's id is never set.
			if(attributes.getValue("stopId")!=null)stop.setId(Integer.parseInt(attributes.getValue("stopId")));
			mapStop.put(stop.getNumber(), stop);
		} 
		else  if(localName.equalsIgnoreCase("direction")){
			direction = new Direction();
			direction.setName(attributes.getValue("name"));
			direction.setLongName(attributes.getValue("title"));
			direction.setUseForUI("true".equalsIgnoreCase(attributes.getValue("useForUI")));
			if(direction.getName()==null||direction.getName().equals("")){
				direction.setName(direction.getLongName());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)throws SAXException {
		if(localName.equalsIgnoreCase("direction")){
			listDirection.add(direction);
		}
	}

	@Override
	public URL getURL() {
		URL url = null;
		try {
			url = new URL(
					"http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a="
							+ TA + "&r=" + routeID + "&terse");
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
