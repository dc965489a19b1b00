/*
 * Keeps the agency tag in the protected TA field for the subclasses. init sets TA before it calls
 * getURL, because the subclasses build the URL from it. The getHandler callbacks then run
 * synchronously inside parse, on the thread that called init.
 */
package com.galdatra.bus.tracker.xml;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the feed handlers. init fetches getURL() and parses the answer with getHandler(); on a
 * failed fetch or parse the trace is printed and the subclass's list stays as parsed so far.
 */
public abstract class BASEXMLHandler extends DefaultHandler {
	protected String TA;

	public void init(String ta) {
		TA = ta;
		try {
			// The subclasses compare localName, which a namespace-aware parser fills.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(getHandler());
			InputStream in = getURL().openStream();
			try {
				reader.parse(new InputSource(in));
			} finally {
				// The stream is closed in finally, so a parse exception still closes it before the
				// outer catch prints the trace.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract URL getURL();

	public abstract BASEXMLHandler getHandler();
}
