/*
 * Holds in-memory state that the app's screens share for the life of the process, reached
 * elsewhere through BusTracker.saveState. It caches loaded route, direction, stop and TA lists and
 * records the current route, direction, stop and MyStop selections. Nothing here is written to
 * storage, so every value starts null, false or zero in a new process. Some fields, such as
 * tasChanged, have no accessors and are read or written directly by classes in this package.
 */
package com.galdatra.bus.tracker;

import android.app.Application;

import com.galdatra.bus.tracker.db.MyStop;
import com.galdatra.bus.tracker.xml.Direction;
import com.galdatra.bus.tracker.xml.Route;
import com.galdatra.bus.tracker.xml.Stop;
import com.galdatra.bus.tracker.xml.Ta;

import java.util.List;
import java.util.Map;

public class SaveState extends Application {
	List<Route> routeList;
	/**
	 * Lists of directions, looked up by a String key.
	 */
	Map<String, List<Direction>> directionMap;
	/**
	 * String arrays, looked up by a String key.
	 */
	Map<String, String[]> stopMap;
	boolean isMyStop;
	MyStop selectedMyStop;
	/**
	 * Full TA catalogue. TaViewActivity loads it from TAXMLHandler on first use and relies on its
	 * order matching the rows of its list.
	 */
	List<Ta> taList;
	String ta;
	Route selectedRoute;
	/**
	 * Capitalized field, set and read only through setSelectedDirection and getSelectedDirection.
	 */
	Direction SelectedDirection;
	Stop selectedStop;
	int directionIndex;
	/**
	 * TaViewActivity sets this to true after saving a new TA selection. It has no accessor.
	 */
	boolean tasChanged;
	/**
	 * The TAs chosen and saved by TaViewActivity; the same list that was written to the database.
	 */
	List<Ta> selectedTas;
	
	public List<Ta> getSelectedTas() {
		return selectedTas;
	}

	public void setSelectedTas(List<Ta> selectedTas) {
		this.selectedTas = selectedTas;
	}

	public List<Ta> getTaList() {
		return taList;
	}

	public void setTaList(List<Ta> taList) {
		this.taList = taList;
	}

	public String getTa() {
		return ta;
	}

	public void setTa(String ta) {
		this.ta = ta;
	}

	public MyStop getSelectedMyStop() {
		return selectedMyStop;
	}

	public void setSelectedMyStop(MyStop selectedMyStop) {
		this.selectedMyStop = selectedMyStop;
	}

	public List<Route> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<Route> routeList) {
		this.routeList = routeList;
	}

	public Map<String, List<Direction>> getDirectionMap() {
		return directionMap;
	}

	public void setDirectionMap(Map<String, List<Direction>> directionMap) {
		this.directionMap = directionMap;
	}

	public Route getSelectedRoute() {
		return selectedRoute;
	}

	public Direction getSelectedDirection() {
		return SelectedDirection;
	}

	public void setSelectedRoute(Route selectedRoute) {
		this.selectedRoute = selectedRoute;
	}

	public void setSelectedDirection(Direction selectedDirection) {
		SelectedDirection = selectedDirection;
	}

	public Stop getSelectedStop() {
		return selectedStop;
	}

	public void setSelectedStop(Stop selectedStop) {
		this.selectedStop = selectedStop;
	}

	public Map<String, String[]> getStopMap() {
		return stopMap;
	}

	public void setStopMap(Map<String, String[]> stopMap) {
		this.stopMap = stopMap;
	}
}
