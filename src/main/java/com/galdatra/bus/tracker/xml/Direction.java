/*
 * Holds one route direction: its names, a UI flag read from useForUI, and the ordered stops that
 * RouteConfigXMLHandler appends while parsing and fills in later.
 */
package com.galdatra.bus.tracker.xml;

import java.util.ArrayList;
import java.util.List;

public class Direction {
	String name;
	/**
	 * Set from the title attribute; RouteConfigXMLHandler also copies it into name when name is
	 * missing or empty.
	 */
	String LongName;
	boolean useForUI;
	List<Stop> listStop = new ArrayList<Stop>();
	
	public String getName() {
		return name;
	}
	public String getLongName() {
		return LongName;
	}
	public boolean isUseForUI() {
		return useForUI;
	}
	public List<Stop> getListStop() {
		return listStop;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLongName(String longName) {
		LongName = longName;
	}
	public void setUseForUI(boolean useForUI) {
		this.useForUI = useForUI;
	}
	public void setListStop(List<Stop> listStop) {
		this.listStop = listStop;
	}
	
}
