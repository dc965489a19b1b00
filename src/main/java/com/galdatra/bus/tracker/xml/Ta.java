package com.galdatra.bus.tracker.xml;

/**
 * A plain holder of an agency's tag, title and region title, the three attributes the feed's
 * agencyList answer carries.
 */
public class Ta {
	String tag;
	String title;
	String regionTitle;

	public String getTag() {
		return tag;
	}
	public String getTitle() {
		return title;
	}
	public String getRegionTitle() {
		return regionTitle;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setRegionTitle(String regionTitle) {
		this.regionTitle = regionTitle;
	}
}
