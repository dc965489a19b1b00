/*
 * Lets the user pick up to MAX_TA_NUMBER TAs from a multiple-choice list of the whole TA
 * catalogue. Tags stored in the database decide which rows start checked; if none are stored, the
 * tag "mbta" is used. Row i of the list is entry i of the catalogue cached in SaveState, and both
 * the item listener and the update button depend on that match. The update button validates the
 * count, replaces the stored TAs, records them in SaveState, sets tasChanged and closes the
 * screen.
 */
package com.galdatra.bus.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galdatra.bus.tracker.db.DBHelper;
import com.galdatra.bus.tracker.xml.TAXMLHandler;
import com.galdatra.bus.tracker.xml.Ta;

import java.util.ArrayList;
import java.util.List;

public class TaViewActivity extends Activity {
	private Button update;
	/**
	 * A single cap enforced in two places: when a row is tapped and again when the update button
	 * is pressed.
	 */
	private int MAX_TA_NUMBER=3;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.talistview);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.talistview);
	    // Index 1 puts the banner as the second child of the layout.
	    layout.addView(adView, 1);
	    AdRequest adRequest = new AdRequest.Builder()
	    	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	    .build();
	        adView.loadAd(adRequest);
	
		List<String> tags = new ArrayList<String>();
        for (Ta selectedTa : DBHelper.getDbHelper(getApplicationContext()).getTaFromDb()) {
        	tags.add(selectedTa.getTag());
        }
        if (tags.size() < 1) {
        	tags.add("mbta");
        }
		// Output parameter; getTaListValues fills it with the row indexes to pre-check.
		List<Integer> selectIndex = new ArrayList<Integer>();
		final ListView lv = (ListView) findViewById(R.id.trackerList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// In multiple-choice mode the tapped row's check state is already toggled when
				// this runs. For example, with 3 rows checked, tapping a fourth makes the count
				// reach 4, so that row is unchecked again and a toast is shown. The loop stops as
				// soon as the count passes the cap.
				int checked = 0;
				for (int i = 0; i < lv.getCount(); i++) {
					if (lv.isItemChecked(i)) {
						checked++;
						if (checked > MAX_TA_NUMBER) {
							break;
						}
					}
				}
				if (checked > MAX_TA_NUMBER) {
					lv.setItemChecked(position, false);
					Toast.makeText(getApplicationContext(), "You cannot select more than " + MAX_TA_NUMBER + " TAs.",Toast.LENGTH_LONG).show();
				}
			}
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,getTaListValues(tags, selectIndex));
		lv.setAdapter(adapter);
		// Choice mode is set before the rows are checked, because setItemChecked does nothing
		// while the choice mode is none.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < selectIndex.size(); i++) {
			lv.setItemChecked(selectIndex.get(i), true);
		}
		update = (Button) findViewById(R.id.updateTasBt);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Ta> tas = new ArrayList<Ta>();
				List<Ta> taList = BusTracker.saveState.getTaList();
				for (int i = 0; i < lv.getCount(); i++) {
					if (lv.isItemChecked(i)) {
						// Works only because the list rows were built from this same cached list
						// in the same order.
						tas.add(taList.get(i));
					}
				}
				if (tas.size() == 0) {
					Toast.makeText(getApplicationContext(),"Plesse select atleast one TA.", Toast.LENGTH_LONG).show();
				} else if (tas.size() > MAX_TA_NUMBER) {
					Toast.makeText(getApplicationContext(),"You cannot select more than " + MAX_TA_NUMBER + " TAs.",Toast.LENGTH_LONG).show();
				} else if (tas.size() > 0) {
					// The old rows are removed first because tag is the table's primary key;
					// inserting an already stored tag would fail.
					DBHelper.getDbHelper(getApplicationContext()).deleteTas();
					DBHelper.getDbHelper(getApplicationContext()).saveTas(tas);
					BusTracker.saveState.setSelectedTas(tas);
					BusTracker.saveState.tasChanged = true;
					finish();
				}
			}
		});
	}
	/**
	 * Builds one label per catalogue entry as regionTitle + "-" + title; for example, region
	 * "East" and title "City" give "East-City". It collects in selectIndex the positions whose tag
	 * appears in tags. It loads and caches the catalogue on first use.
	 */
	private String[] getTaListValues(List<String> tags,List<Integer> selectIndex) {
		List<Ta> taList = BusTracker.saveState.getTaList();
		if (taList == null) {
			taList = new TAXMLHandler().getTa();
			BusTracker.saveState.setTaList(taList);
		}
		String[] taString = new String[taList.size()];
		for (int i = 0; i < taList.size(); i++) {
			taString[i] = taList.get(i).getRegionTitle() + "-"
					+ taList.get(i).getTitle();
			// Tags are compared by string equality, so tag case and spelling must match the stored
			// tags.
			if (tags.contains(taList.get(i).getTag())) {
				selectIndex.add(i);
			}
		}
		return taString;
	}
}
