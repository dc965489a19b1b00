/*
 * Presents a transit arrival screen: the user narrows route, direction and stop through three
 * chained spinners, or picks a saved stop from a fourth, and up to five arrival predictions are
 * shown and refreshed every 20 seconds. Selections and caches live on the application object
 * SaveState, so the spinner listeners only write choices there and updateView reads them back.
 * Control runs from load to loadRouteSpinner, then each spinner's listener fills the next spinner,
 * and the stop listeners end in updateView. Work is posted to Handlers made in onCreate, so it
 * runs on the main thread after onCreate returns.
 */
package com.galdatra.bus.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galdatra.bus.tracker.db.DBHelper;
import com.galdatra.bus.tracker.db.MyStop;
import com.galdatra.bus.tracker.xml.Direction;
import com.galdatra.bus.tracker.xml.Prediction;
import com.galdatra.bus.tracker.xml.PredictionXMLHandler;
import com.galdatra.bus.tracker.xml.Route;
import com.galdatra.bus.tracker.xml.RouteConfigXMLHandler;
import com.galdatra.bus.tracker.xml.RouteXMLHandler;
import com.galdatra.bus.tracker.xml.Stop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity holding the five-row prediction table, the selection spinners and the buttons that open
 * the map, saved-stop list and agency screens.
 */
public class BusTracker extends Activity {

	/**
	 * Set in onCreate from getApplication(); every listener and updateView read the current route,
	 * direction, stop and saved-stop choice through it.
	 */
	static SaveState saveState;
	private TextView mStatusText;

	/**
	 * Five rows of four fields (bus, route, destination, arrival); row n is filled from prediction
	 * index n-1 by updateView and blanked by clearView.
	 */
	TextView busET1;
	TextView routeET1;
	TextView destinationET1;
	TextView estimatedArrivalET1;
	TextView busET2;
	TextView routeET2;
	TextView destinationET2;
	TextView estimatedArrivalET2;
	TextView busET3;
	TextView routeET3;
	TextView destinationET3;
	TextView estimatedArrivalET3;
	TextView busET4;
	TextView routeET4;
	TextView destinationET4;
	TextView estimatedArrivalET4;
	TextView busET5;
	TextView routeET5;
	TextView destinationET5;
	TextView estimatedArrivalET5;
	private AdView adView;

	protected static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	Spinner route;
	Spinner direction;
	Spinner stop;
	Spinner myStop;
	Button myStopView;
	Button myStopSave;
	Button taView;

	ArrayAdapter<String> adapterRoute;
	ArrayAdapter<String> adapterDirection;
	ArrayAdapter<String> adapterStop;
	ArrayAdapter<String> adapterMyStops;

	List<MyStop> myStopsList;

	Button mapView;
	/**
	 * All five handlers are created on the main thread in onCreate, so anything posted to them
	 * runs on the UI thread in queue order; handler alone drives the periodic refresh and is set
	 * to null in finish.
	 */
	private Handler mHandler;
	Handler loadHandler;
	Handler buttonHandler;
	Handler handler;
	Handler myStopLoadHandler;

	int selectMyStopListIndex = -1;
	/**
	 * Gate checked by refreshRunnable; cleared in onStop and finish so a run already queued exits
	 * without rescheduling itself.
	 */
	boolean run = true;
	int selectedRouteIndex = -1;
	int selectedDirectionIndex = -1;
	int selectedStopIndex = -1;

	TextView selctedStopName;
	AlertDialog.Builder alt_bld;
	CheckBox allStops;
	/**
	 * When false, emableButtons forces every managed control disabled whatever it is asked.
	 */
	private boolean licensed = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);

		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);

		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// The cast requires the app's Application class to be SaveState; the selected transit
		// agencies are reloaded from the database on each create.
		saveState = ((SaveState) this.getApplication());
		saveState.setSelectedTas(DBHelper
				.getDbHelper(getApplicationContext()).getTaFromDb());

		// The maps live on the application object, so they are created once per process and
		// survive new instances of this activity; directionMap is the cache used by getDirections.
		if (saveState.getStopMap() == null) {
			saveState.setStopMap(new HashMap<String, String[]>());
		}
		if (saveState.getDirectionMap() == null) {
			saveState
					.setDirectionMap(new HashMap<String, List<Direction>>());
		}

		mStatusText = (TextView) findViewById(R.id.status_text);
		busET1 = (TextView) findViewById(R.id.busET1);
		busET2 = (TextView) findViewById(R.id.busET2);
		busET3 = (TextView) findViewById(R.id.busET3);
		busET4 = (TextView) findViewById(R.id.busET4);
		busET5 = (TextView) findViewById(R.id.busET5);
		routeET1 = (TextView) findViewById(R.id.routeET1);
		routeET2 = (TextView) findViewById(R.id.routeET2);
		routeET3 = (TextView) findViewById(R.id.routeET3);
		routeET4 = (TextView) findViewById(R.id.routeET4);
		routeET5 = (TextView) findViewById(R.id.routeET5);
		destinationET1 = (TextView) findViewById(R.id.destinationET1);
		destinationET2 = (TextView) findViewById(R.id.destinationET2);
		destinationET3 = (TextView) findViewById(R.id.destinationET3);
		destinationET4 = (TextView) findViewById(R.id.destinationET4);
		destinationET5 = (TextView) findViewById(R.id.destinationET5);
		estimatedArrivalET1 = (TextView) findViewById(R.id.estimatedArrivalET1);
		estimatedArrivalET2 = (TextView) findViewById(R.id.estimatedArrivalET2);
		estimatedArrivalET3 = (TextView) findViewById(R.id.estimatedArrivalET3);
		estimatedArrivalET4 = (TextView) findViewById(R.id.estimatedArrivalET4);
		estimatedArrivalET5 = (TextView) findViewById(R.id.estimatedArrivalET5);
		route = (Spinner) findViewById(R.id.route);
		direction = (Spinner) findViewById(R.id.direction);
		stop = (Spinner) findViewById(R.id.stop);
		myStop = (Spinner) findViewById(R.id.MyStops);
		myStopView = (Button) findViewById(R.id.myStopView);
		myStopSave = (Button) findViewById(R.id.save);
		taView = (Button) findViewById(R.id.taView);
		myStopLoadHandler = new Handler();
		alt_bld = new AlertDialog.Builder(this);
		allStops = (CheckBox) findViewById(R.id.AllStops);

		// Toggling the checkbox refetches at once, switching between predictions for the chosen
		// route only and for every route at the stop.
		allStops.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearView();
				updateView();
			}
		});

		taView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TaViewActivity.class);
				startActivity(intent);
			}
		});
		myStopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						MyStopListView.class);
				startActivity(intent);

			}
		});

		selctedStopName = (TextView) findViewById(R.id.selctedStopName);
		mapView = (Button) findViewById(R.id.mapView);
		mapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BusMap.class);
				startActivity(intent);

			}
		});

		mHandler = new Handler();
		loadHandler = new Handler();
		handler = new Handler();
		buttonHandler = new Handler();
		// First refresh fires after 20 s; from then on refreshRunnable reposts itself.
		handler.postDelayed(refreshRunnable, 20000);
		// Both calls only post work, so the saved-stop spinner and then the route spinner are
		// filled after onCreate finishes, in that queue order.
		loadMyStopSpinner();
		load();

		myStopSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is asynchronous and show() returns at once, so the button is
				// re-enabled before the user answers; the disable only spans the database lookup.
				myStopSave.setEnabled(false);
				final Stop stopToSave = saveState.getSelectedStop();
				if (stopToSave != null) {
					// The lookup by stop number blocks saving the same stop twice; a hit only
					// shows a toast.
					MyStop aMyStop = DBHelper.getDbHelper(
							getApplicationContext()).getMyStopFromDb(
							stopToSave.getNumber());

					if (aMyStop == null) {
						// alt_bld is one shared builder, so each click resets its message and Yes
						// handler before create().
						alt_bld.setMessage(
								"Do you want to add "
										+ saveState.getSelectedRoute().getName()
										+ " "
										+ saveState.getSelectedDirection()
												.getLongName() + " "
										+ stopToSave.getName() + " to My Stop?")
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												MyStop ms = new MyStop();
												ms.setRouteDesignator(saveState
														.getSelectedRoute()
														.getNumber());
												ms.setRouteName(saveState
														.getSelectedRoute()
														.getName());
												ms.setStopId(stopToSave
														.getNumber());
												ms.setStopName(stopToSave
														.getName());
												ms.setDirection(saveState
														.getSelectedDirection()
														.getName());
												ms.setTa(saveState
														.getSelectedRoute()
														.getTa());
												// Stores the direction spinner position captured by
												// the direction listener alongside the stop.
												ms.setDirectionIndex(saveState.directionIndex);
												DBHelper.getDbHelper(
														getApplicationContext())
														.insertMyStop(ms);
												// Rebuilds the saved-stop spinner so the new entry
												// shows up right after insertion.
												loadMyStopSpinner();
											}
										});

						AlertDialog alert = alt_bld.create();
						// Title for AlertDialog
						alert.setTitle("Add My Stops");
						// Icon for AlertDialog
						alert.setIcon(R.drawable.ic_launcher);
						alert.show();
					} else {
						Toast.makeText(getApplicationContext(),
								"This stop is alrady in your stops list.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please select a stop.", Toast.LENGTH_LONG).show();
				}
				myStopSave.setEnabled(true);
			}
		});

	}

	private void load() {
		loadHandler.post(new Runnable() {
			public void run() {

				// The current status text is kept so it can be restored once routes are loaded.
				String previousStatus = mStatusText.getText().toString();

				mStatusText.setText("Please wait getting data from server...");
				setProgressBarIndeterminateVisibility(true);

				try {
					loadRouteSpinner();
				} catch (Exception e) {
					e.printStackTrace();
				}

				mStatusText.setText(previousStatus);
				setProgressBarIndeterminateVisibility(false);
			}
		});

	}

	private void loadMyStopSpinner() {
		myStopLoadHandler.post(new Runnable() {
			public void run() {

				myStopsList = DBHelper.getDbHelper(getApplicationContext())
						.getMyStopsFromDb();
				// Slot 0 is the "My Stops" placeholder, so position i maps to myStopsList index
				// i-1; two saved stops give three entries, such as route, direction initial and
				// stop name. getDirection() must be non-empty or charAt(0) throws.
				String[] myStopsName = new String[myStopsList.size() + 1];
				myStopsName[0] = "My Stops";
				for (int i = 1; i < myStopsList.size() + 1; i++) {

					myStopsName[i] = myStopsList.get(i - 1)
							.getRouteDesignator()
							+ " "
							+ myStopsList.get(i - 1).getDirection().charAt(0)
							+ " " + myStopsList.get(i - 1).getStopName();
				}
				adapterMyStops = new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_spinner_item, myStopsName);
				adapterMyStops
						.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				myStop.setAdapter(adapterMyStops);
				myStop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(
							AdapterView<?> parent, View view, int position,
							long id) {
						// Picking a saved stop drops any normal stop choice and resets the stop
						// spinner to its placeholder, and isMyStop tells updateView to take ids
						// from the saved stop; only one source is active at a time.
						if (position > 0) {
							saveState.setSelectedStop(null);
							saveState
									.setSelectedMyStop(myStopsList
											.get(position - 1));
							clearView();
							stop.setSelection(0);
							saveState.isMyStop = true;
							destinationET1
									.setText("Please wait getting predictions...");
							selctedStopName.setText("Selected Stop: "
									+ myStopsList.get(position - 1)
											.getStopName()
									+ " "
									+ myStopsList.get(position - 1)
											.getRouteDesignator()
									+ " "
									+ myStopsList.get(position - 1)
											.getDirection().charAt(0));
							updateView();
						} else {
							saveState.setSelectedMyStop(null);
							saveState.isMyStop = false;
							// getSelectedItemPosition() is -1 only when the spinner has no
							// selection, so the table is cleared only if neither spinner holds a
							// stop.
							if (stop.getSelectedItemPosition() < 0) {
								clearView();
							}
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}
		});

	}

	private void loadRouteSpinner() {
		emableButtons(false);
		List<Route> routelist = new ArrayList<Route>();
		RouteXMLHandler re;
		// With no agencies selected the code falls back to the single tag "mbta"; otherwise routes
		// of every selected agency are appended in list order.
		if (saveState.getSelectedTas().size() < 1) {
			re = new RouteXMLHandler("mbta");
			routelist = re.getRoutes();
		} else {
			for (int i = 0; saveState.getSelectedTas().size() > i; i++) {

				re = new RouteXMLHandler(saveState.getSelectedTas().get(i)
						.getTag());
				routelist.addAll(re.getRoutes());
			}
		}
		// On an empty result the previously stored route list in saveState is left unchanged.
		if (routelist.size() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					"Please try back later. Could not get routes from the server...",
					Toast.LENGTH_LONG).show();
		} else {
			saveState.setRouteList(routelist);
		}

		// Spinner position c must match routelist index c, because the route listener indexes
		// saveState.getRouteList() with the spinner position.
		String[] routeName = new String[routelist.size()];
		for (int c = 0; c < routelist.size(); c++) {
			routeName[c] = routelist.get(c).getName();
		}

		adapterRoute = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, routeName);
		adapterRoute.setDropDownViewResource(
				android.R.layout.simple_dropdown_item_1line);
		route.setAdapter(adapterRoute);
		route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int position,
					long id) {
				// Setting an adapter makes the spinner report its initial position 0, so the first
				// route is auto-selected and the direction and stop spinners cascade from it.
				saveState.setSelectedRoute(saveState.getRouteList().get(
						position));
				loadDirectionSpinner();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		emableButtons(true);
	}

	private void loadDirectionSpinner() {
		emableButtons(false);

		// Directions come from the per-route cache when present, so revisiting a route needs no
		// new fetch.
		List<Direction> listDirection = getDirections(saveState
				.getSelectedRoute().getTa(), saveState.getSelectedRoute()
				.getNumber());

		if (listDirection.size() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					"Please try back later. Could not get directions from the server...",
					Toast.LENGTH_LONG).show();
		}

		String[] directionName = new String[listDirection.size()];

		for (int c = 0; c < listDirection.size(); c++) {
			directionName[c] = listDirection.get(c).getName();
		}

		adapterDirection = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, directionName);
		adapterDirection
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		direction.setAdapter(adapterDirection);
		direction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int position,
					long id) {

				// The lookup uses getKey(), so it finds the list only if that key equals the
				// "ta-number" string getDirections stores under; position indexes that list in
				// spinner order.
				saveState.setSelectedDirection(saveState.getDirectionMap()
						.get(saveState.getSelectedRoute().getKey())
						.get(position));

				saveState.directionIndex = position;
				loadStopSpinner();

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		emableButtons(true);
	}

	private void loadStopSpinner() {
		emableButtons(false);
		List<Stop> stopList = saveState.getSelectedDirection().getListStop();

		if (stopList.size() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					"Please try back later. Could not get stops from the server...",
					Toast.LENGTH_LONG).show();
		}

		// Slot 0 holds the placeholder, so position p selects getListStop() index p-1; three stops
		// give four entries and position 2 picks index 1.
		String[] stopName = new String[stopList.size() + 1];
		stopName[0] = "Slect Stop";
		for (int c = 1; c <= stopList.size(); c++) {
			stopName[c] = stopList.get(c - 1).getName();
		}

		adapterStop = new ArrayAdapter<String>(
				getApplicationContext(), android.R.layout.simple_spinner_item,
				stopName);
		adapterStop
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		stop.setAdapter(adapterStop);
		stop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int position,
					long id) {
				// Choosing a real stop resets the saved-stop spinner to its placeholder and clears
				// isMyStop and the saved stop, mirroring the saved-stop listener.
				if (position > 0) {
					Stop selectedStop = saveState.getSelectedDirection()
							.getListStop().get(position - 1);
					saveState.setSelectedStop(selectedStop);
					myStop.setSelection(0);
					saveState.isMyStop = false;
					saveState.setSelectedMyStop(null);
					clearView();
					selctedStopName.setText("Selected Stop: "
							+ selectedStop.getName());
					destinationET1.setText("Please wait getting predictions...");
					updateView();
				} else {
					saveState.setSelectedStop(null);
					if (myStop.getSelectedItemPosition() < 0) {
						clearView();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		emableButtons(true);
	}

	private void clearView() {
		busET1.setText("");
		routeET1.setText("");
		destinationET1.setText("");
		estimatedArrivalET1.setText("");

		busET2.setText("");
		routeET2.setText("");
		destinationET2.setText("");
		estimatedArrivalET2.setText("");

		busET3.setText("");
		routeET3.setText("");
		destinationET3.setText("");
		estimatedArrivalET3.setText("");

		busET4.setText("");
		routeET4.setText("");
		destinationET4.setText("");
		estimatedArrivalET4.setText("");

		busET5.setText("");
		routeET5.setText("");
		destinationET5.setText("");
		estimatedArrivalET5.setText("");
		selctedStopName.setText("");
	}

	private void updateView() {
		// Nothing is fetched or drawn when neither a stop nor a saved stop is selected.
		if (saveState.getSelectedStop() != null || saveState.isMyStop) {

			String ta;
			String routeID;
			String stopID;
			// A saved stop supplies its stored agency, route designator and stop id; otherwise the
			// agency and number of the selected route and the selected stop's getId() are used.
			if (saveState.isMyStop) {
				ta = saveState.getSelectedMyStop().getTa();
				routeID = saveState.getSelectedMyStop().getRouteDesignator();
				stopID = saveState.getSelectedMyStop().getStopId();
				selctedStopName.setText("Selected Stop: "
						+ saveState.getSelectedMyStop().getStopName()
						+ " "
						+ saveState.getSelectedMyStop().getRouteDesignator()
						+ " "
						+ saveState.getSelectedMyStop().getDirection()
								.charAt(0));
			} else {
				ta = saveState.getSelectedRoute().getTa();
				selctedStopName.setText("Selected Stop: "
						+ saveState.getSelectedStop().getName());
				routeID = saveState.getSelectedRoute().getNumber();
				stopID = String.valueOf(saveState.getSelectedStop().getId());
			}

			List<Prediction> listPredictions;
			// A null route asks for predictions of every route serving the stop.
			if (allStops.isChecked()) {
				listPredictions = new PredictionXMLHandler(stopID, null, ta)
						.getPrediction();
			} else {
				listPredictions = new PredictionXMLHandler(stopID, routeID, ta)
						.getPrediction();
			}

			// Only rows with data are written and anything past five predictions is ignored, so
			// callers clear first; three predictions fill rows 1 to 3 and leave rows 4 and 5
			// blank.
			if (listPredictions != null) {
				if (listPredictions.size() > 0) {
					busET1.setText(listPredictions.get(0).getVechile() + "");
					routeET1.setText(listPredictions.get(0).getRouteNO());
					destinationET1.setText(listPredictions.get(0).getRouteDir());
					estimatedArrivalET1.setText(listPredictions.get(0).getMinutes()
							+ " " + "Min");
				}
				if (listPredictions.size() > 1) {
					busET2.setText(listPredictions.get(1).getVechile() + "");
					routeET2.setText(listPredictions.get(1).getRouteNO());
					destinationET2.setText(listPredictions.get(1).getRouteDir());
					estimatedArrivalET2.setText(listPredictions.get(1).getMinutes()
							+ " " + "Min");
				}
				if (listPredictions.size() > 2) {
					busET3.setText(listPredictions.get(2).getVechile() + "");
					routeET3.setText(listPredictions.get(2).getRouteNO());
					destinationET3.setText(listPredictions.get(2).getRouteDir());
					estimatedArrivalET3.setText(listPredictions.get(2).getMinutes()
							+ " " + "Min");
				}
				if (listPredictions.size() > 3) {
					busET4.setText(listPredictions.get(3).getVechile() + "");
					routeET4.setText(listPredictions.get(3).getRouteNO());
					destinationET4.setText(listPredictions.get(3).getRouteDir());
					estimatedArrivalET4.setText(listPredictions.get(3).getMinutes()
							+ " " + "Min");
				}
				if (listPredictions.size() > 4) {
					busET5.setText(listPredictions.get(4).getVechile() + "");
					routeET5.setText(listPredictions.get(4).getRouteNO());
					destinationET5.setText(listPredictions.get(4).getRouteDir());
					estimatedArrivalET5.setText(listPredictions.get(4).getMinutes()
							+ " " + "Min");
				}
				// An empty list shows a message in the first row, while a null list is treated as
				// no stop selected.
				if (listPredictions.size() == 0) {
					destinationET1.setText("No Arrival times.");
				}
			} else {
				destinationET1.setText("Please select a stop.");
				selctedStopName.setText("Selected Stop:");
			}
		}

	}

	/**
	 * Posting through mHandler puts the status update and the hiding of the progress indicator on
	 * the main thread whichever thread calls it.
	 */
	private void displayResult(final String result, final boolean accessAllow) {
		mHandler.post(new Runnable() {
			public void run() {
				mStatusText.setText(result);
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	/**
	 * The change is posted, not applied, so the disable at the start and the enable at the end of
	 * each spinner load both run after that load returns, in that order; taView and the checkbox
	 * are not touched.
	 */
	private void emableButtons(final boolean enable) {

		final boolean enable1;
		if (!licensed) {
			enable1 = false;
		} else {
			enable1 = enable;
		}
		buttonHandler.post(new Runnable() {
			public void run() {
				route.setEnabled(enable1);
				direction.setEnabled(enable1);
				stop.setEnabled(enable1);
				mapView.setEnabled(enable1);
				myStop.setEnabled(enable1);
				myStopSave.setEnabled(enable1);
				myStopView.setEnabled(enable1);

			}
		});
	}

	@Override
	protected void onStop() {
		// Cancels the pending refresh and clears run, so polling stops while the activity is not
		// visible.
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
		}
		run = false;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// tasChanged is a one-shot flag: cleared here, then the route spinner is rebuilt for the
		// new agency set.
		if (saveState.tasChanged) {
			saveState.tasChanged = false;
			loadRouteSpinner();
		}
		// Only a change in the number of saved stops triggers a rebuild; the saved-stop choice is
		// dropped since positions may have shifted.
		if (myStopsList.size() != DBHelper.getDbHelper(getApplicationContext())
				.getMyStopsFromDb().size()) {
			saveState.isMyStop = false;
			loadMyStopSpinner();
		}
		run = true;
		// Resumes polling with an immediate refresh instead of waiting 20 s.
		handler.post(refreshRunnable);

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The banner view is released together with the activity.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Cancels polling and drops the handler reference before the activity finishes.
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
		}
		run = false;
		if (handler != null) {
			handler = null;
		}
		super.finish();
	}

	// Refreshes the predictions every 20 seconds while running.
	Runnable refreshRunnable = new Runnable() {
		public void run() {

			// Each pass clears first because updateView only writes rows it has predictions for,
			// and it reposts itself only while run is true.
			if (run) {
				clearView();
				updateView();
				handler.postDelayed(this, 20000);
			}
		}
	};

	/**
	 * Builds the cache key as agency + "-" + route number, for example "mbta" and "39" give
	 * "mbta-39". A hit returns the cached list; a miss fetches the route configuration and caches
	 * only a non-empty result, so an empty or failed fetch is tried again next time, and the
	 * fetched list is returned as is, null included.
	 */
	private List<Direction> getDirections(String ta, String rNumber) {
		List<Direction> list;
		if (saveState.getDirectionMap().containsKey(
				new StringBuilder().append(ta).append("-").append(rNumber)
						.toString())) {
			list = saveState.getDirectionMap().get(
					new StringBuilder().append(ta).append("-").append(rNumber)
							.toString());
		} else {

			RouteConfigXMLHandler configHandler = new RouteConfigXMLHandler(rNumber, ta);
			List<Direction> dList = configHandler.getDirections();
			if (dList != null && dList.size() > 0) {
				saveState
						.getDirectionMap()
						.put(new StringBuilder().append(ta).append("-")
								.append(rNumber).toString(), dList);
			}
			list = dList;
		}
		return list;
	}
}
