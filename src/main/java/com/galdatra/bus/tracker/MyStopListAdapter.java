/*
 * Adds nothing to SimpleAdapter: the constructor passes its five arguments straight through, so
 * row creation and binding are SimpleAdapter's own.
 */
package com.galdatra.bus.tracker;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The saved stops list's adapter: one row per map, each key in from shown in the view of the same
 * position in to.
 */
public class MyStopListAdapter extends SimpleAdapter {
	public MyStopListAdapter(Context context, List<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
