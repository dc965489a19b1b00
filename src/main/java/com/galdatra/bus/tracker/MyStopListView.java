/*
 * Shows the user's saved stops, read from the database through DBHelper, as a two-line list with
 * an ad banner as the list header. getListValues turns each MyStop into a map keyed by STOP_NAME
 * and ROUTE_NAME, and the adapter binds those keys to the two text views. Tapping a stop row opens
 * a confirmation dialog. Confirming deletes that stop by id, then starts a fresh instance of this
 * activity and finishes this one, so the list is rebuilt from the database.
 */
package com.galdatra.bus.tracker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galdatra.bus.tracker.db.DBHelper;
import com.galdatra.bus.tracker.db.MyStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStopListView extends ListActivity {
	/**
	 * Keys of each row map, bound in this order to text1 (stop name) and text2 (route line).
	 */
	static String STOP_NAME = "STOP_NAME";
	static String ROUTE_NAME = "ROUTE_NAME";
	private AdView adView;
	/**
	 * Filled by getListValues in the database's order, which is also the order of the list rows
	 * after the header.
	 */
	List<MyStop> myStopList;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 adView = new AdView(this);
		 adView.setAdSize(AdSize.BANNER);
		 adView.setAdUnitId("YOUR_AD_UNIT_ID");
		 // The header is added before setListAdapter because older ListView versions reject
		 // headers added after an adapter is set.
		 getListView().addHeaderView(adView);
		 AdRequest adRequest = new AdRequest.Builder()
    	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    	    .build();
        adView.loadAd(adRequest);
		 
        getListView().getDivider().setColorFilter(Color.GRAY, PorterDuff.Mode.DARKEN);
        getListView().setBackgroundColor(0xffbf8f30);
        // A transparent cache hint keeps the custom background from being painted over while the
        // list scrolls.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        setListAdapter(new MyStopListAdapter(
				this,
				getListValues(),
				android.R.layout.simple_list_item_2,
				new String[] { STOP_NAME, ROUTE_NAME },
				new int[] { android.R.id.text1, android.R.id.text2 }));

    }
    
    private List<Map<String, String>> getListValues() {
    	myStopList = DBHelper.getDbHelper(getApplicationContext()).getMyStopsFromDb();
    	List<Map<String, String>> values = new ArrayList<Map<String, String>>();
    	for(MyStop myStop : myStopList) {
    		Map<String, String> v = new HashMap<String, String>();
    		v.put(STOP_NAME, myStop.getStopName());
    		// The second line joins designator and direction with four spaces; for example,
    		// designator 39 and direction Inbound give "39    Inbound".
    		v.put(ROUTE_NAME, myStop.getRouteDesignator() + "    " + myStop.getDirection());
    		values.add(v);
    	}
    	return values;
    }
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // the ad header occupies position 0 and stands for no stop
        if (position > 0) update(position-1);
    }
    
	@Override
	protected void onDestroy() {
		// The ad view is released before the activity's own teardown.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * The index is a stop index with the header already subtracted. The stops are queried again
	 * here with the same ordering as getListValues, so the index matches the row only while the
	 * table is unchanged.
	 */
	private void update(int inxed) {
		String heading = "Delete MyStop";
		String posetiveKey = "Delete";
		final MyStop myStop = DBHelper.getDbHelper(getApplicationContext()).getMyStopsFromDb().get(inxed);
	    String message = "Do you want to delete " + myStop.getStopName() + "from my list?";
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    alt_bld.setMessage(message).setPositiveButton(posetiveKey, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	    			DBHelper.getDbHelper(getApplicationContext()).deleteMyStop(myStop.getId());
	    		    // Restarting the activity is what refreshes the list; the adapter's data is
	    		    // never changed in place.
	    		    Intent intent = new Intent(getApplicationContext(), MyStopListView.class);
	    		    startActivity(intent);
	    		    finish();
	    		   }
	    		  });
	    AlertDialog alert = alt_bld.create();
	    alert.setTitle(heading);
	    alert.setIcon(R.drawable.ic_launcher);
	    alert.show();
	}
}
