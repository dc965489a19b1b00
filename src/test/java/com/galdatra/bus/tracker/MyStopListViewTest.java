/*
 * Follows a saved stop from BusTracker into MyStopListView and back. The test saves Copley, opens
 * the list through the tracker's button, deletes the stop there, then brings the tracker back and
 * checks that it reloaded its saved stops. The tracker is paused and stopped while the list runs
 * and restarted afterwards, as Android does when one activity covers another.
 */
package com.galdatra.bus.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatra.bus.tracker.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class MyStopListViewTest extends FeedTestBase {
    @Test
    public void tappedStopIsDeletedAndTrackerReloads() {
        ActivityController<BusTracker> trackerController = startTracker();
        BusTracker tracker = trackerController.get();
        select(tracker.stop, 5);
        BusTrackerTest.saveCopley(tracker);

        tracker.myStopView.performClick();
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        trackerController.pause().stop();
        MyStopListView list = Robolectric.buildActivity(MyStopListView.class, intent).setup().get();
        ListView listView = list.getListView();
        // Two rows: the header at position 0 and the one saved stop.
        assertEquals(2, listView.getAdapter().getCount());
        android.view.View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Copley Square", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line holds the route number and the direction name, separated by four spaces.
        assertEquals("39    Outbound", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // The ad header row stands for no stop: a tap on it asks nothing.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // The dialog is the same object as before the tap, so no new dialog was shown.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        listView.performItemClick(row, 1, 0);
        // Compared verbatim with the app's text, which has no space before from.
        assertEquals("Do you want to delete Copley Squarefrom my list?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stop is gone from the database, and the list finishes and starts a new
        // MyStopListView to show itself reloaded.
        assertTrue(DBHelper.getDbHelper(list).getMyStopsFromDb().isEmpty());
        assertTrue(list.isFinishing());
        assertEquals(MyStopListView.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        trackerController.restart().resume();
        idle();
        // On its return the tracker reloads and finds only the My Stops entry.
        assertEquals(Arrays.asList("My Stops"), items(tracker.myStop));
    }
}
