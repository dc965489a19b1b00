/*
 * Fetches an agency's routeList and turns each route element into a Route, in document order. Each
 * Route takes the element's tag as its number, its title as its name, and the agency tag. The
 * whole fetch runs inside the constructor, so getRoutes already holds everything parsed once
 * construction returns. A missing attribute leaves that field null.
 */
package com.galdatra.bus.tracker.xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RouteXMLHandler extends BASEXMLHandler {
	List<Route> listRoute = new ArrayList<Route>();

	public RouteXMLHandler(String ta) {
		super();
		// By this point super() has run and then the listRoute initializer, so startElement can
		// add to the list during this parse.
		init(ta);
	}

	public List<Route> getRoutes() {
		return listRoute;
	}

	@Override
	public void startElement(String uri, String localName,
			String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("route")) {
			Route route = new Route();
			route.setNumber(attributes.getValue("tag"));
			route.setName(attributes.getValue("title"));
			route.setTa(TA);
			listRoute.add(route);
		}
	}

	@Override
	public URL getURL() {
		URL url = null;
		try {
			url = new URL(
					"http://webservices.nextbus.com/service/publicXMLFeed?command=routeList&a="
							+ TA);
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
