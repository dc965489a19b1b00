/*
 * Parses the agency list feed, turning every agency element into a Ta with its tag, title and
 * region title, collected in document order and returned by getTa.
 */
package com.galdatra.bus.tracker.xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TAXMLHandler extends BASEXMLHandler{
	List<Ta> listTa = new ArrayList<Ta>();
	
	public TAXMLHandler(){
		super();
		init("");
	}
	
	public List<Ta> getTa() {
		return listTa;
	}

	@Override
	public void startElement(String uri, String localName,
				String name, Attributes attributes) throws SAXException {
		// The base class handling runs first, then agency elements are matched by local name,
		// ignoring case.
		super.startElement(uri, localName, name, attributes);
		if(localName.equalsIgnoreCase("agency")){
			Ta ta = new Ta();
			ta.setTag(attributes.getValue("tag"));
			ta.setTitle(attributes.getValue("title"));
			ta.setRegionTitle(attributes.getValue("regionTitle"));
			listTa.add(ta);
		}
	}

	@Override
	public URL getURL() {
		URL url = null;
		try {
			url = new URL(
					"http://webservices.nextbus.com/service/publicXMLFeed?command=agencyList");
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
