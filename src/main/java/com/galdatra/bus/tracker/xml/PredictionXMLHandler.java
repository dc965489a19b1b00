/*
 * Parses a predictions feed for one stop, and optionally one route, into Prediction objects. A
 * predictions element starts a Prediction with route and stop details, and a direction element
 * adds its title. Each prediction element then fills in the timing fields, stores the object and
 * starts a fresh copy with the same route, stop and direction details. getPrediction returns the
 * collected list sorted by minutes, and getURL builds the request from stopID, routeID and the
 * inherited TA.
 */
package com.galdatra.bus.tracker.xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PredictionXMLHandler extends BASEXMLHandler  {
	Prediction prediction;
	List<Prediction> listPrediction =  new ArrayList<Prediction>();
	/**
	 * routeID may be null, which leaves the route parameter out of the URL.
	 */
	String stopID,routeID;
	
	public PredictionXMLHandler(String stopID,String routeID,String ta){
		super();
		this.stopID = stopID;
		this.routeID = routeID;
		init(ta);
	}
	
	public List<Prediction> getPrediction(){
		// Sorts the stored list in place on every call. Collections.sort is stable, so predictions
		// with equal minutes keep feed order; for example, minutes 7, 3, 3 become 3, 3, 7.
		Collections.sort(listPrediction, new Comparator<Prediction>() {
	        public int compare(Prediction object1, Prediction object2) {
	                return Integer.compare(object1.getMinutes(), object2.getMinutes());
	        }
		});
		return listPrediction;
	}
	
	@Override
	public void startElement(String uri, String localName,
			String name, Attributes attributes) throws SAXException {
		
		if (localName.equalsIgnoreCase("predictions")) {
			prediction = new Prediction();
			prediction.setRouteName(attributes.getValue("routeTitle"));
			prediction.setRouteNO(attributes.getValue("routeTag"));
			prediction.setStopName(attributes.getValue("stopTitle"));
			prediction.setStopNumber(attributes.getValue("stopTag"));
		}else 
		if (localName.equalsIgnoreCase("direction")) {
			prediction.setRouteDir(attributes.getValue("title"));
		} 
		else if(localName.equalsIgnoreCase("prediction")){
			// A missing or non-numeric epochTime, seconds or minutes attribute throws
			// NumberFormatException, which is not caught here and leaves startElement.
			prediction.setApprochTime(Long.parseLong(attributes.getValue("epochTime")));
			prediction.setSeconds(Integer.parseInt(attributes.getValue("seconds")));
			prediction.setMinutes(Integer.parseInt(attributes.getValue("minutes")));
			prediction.setDepature("true".equalsIgnoreCase(attributes.getValue("isDeparture")));
			prediction.setVechile(attributes.getValue("vehicle"));
			listPrediction.add(prediction);
			// Next prediction starts with the same route, stop and direction details
			Prediction predictionTemp = new Prediction();
			predictionTemp.setRouteName(prediction.getRouteName());
			predictionTemp.setRouteNO(prediction.getRouteNO());
			predictionTemp.setStopName(prediction.getStopName());
			predictionTemp.setStopNumber(prediction.getStopNumber());
			predictionTemp.setRouteDir(prediction.getRouteDir());
			prediction = predictionTemp;
		}
		
	}

	@Override
	public URL getURL() {
		URL url = null;
		try {
			if(routeID==null)
				url = new URL("http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a="+TA+"&stopId="+stopID);
			else
				url = new URL("http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a="+TA+"&stopId="+stopID+"&r="+routeID);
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
