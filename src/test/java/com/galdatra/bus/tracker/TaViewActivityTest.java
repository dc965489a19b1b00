/*
 * Drives TaViewActivity, the agency picker that the tracker's taView button opens, through its
 * check list and update button. It then checks both the database and the routes the tracker loads
 * when it comes back. The picker allows one to three agencies: a fourth check is refused with a
 * toast, and so is an update with none checked.
 */
package com.galdatra.bus.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galdatra.bus.tracker.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class TaViewActivityTest extends FeedTestBase {
    static TaViewActivity open(BusTracker tracker) {
        tracker.taView.performClick();
        return Robolectric.buildActivity(TaViewActivity.class, shadowOf(tracker).getNextStartedActivity()).setup().get();
    }

    static void click(ListView list, int position) {
        // getChildAt needs the rows laid out, which setup has done; the position is also passed as
        // the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void updateSavesAgenciesAndTrackerReloadsTheirRoutes() {
        ActivityController<BusTracker> trackerController = startTracker();
        BusTracker tracker = trackerController.get();
        TaViewActivity agencies = open(tracker);
        trackerController.pause().stop();
        ListView list = (ListView) agencies.findViewById(R.id.trackerList);
        assertEquals("Massachusetts-MBTA", list.getAdapter().getItem(0));
        assertEquals("Ontario-Toronto Transit Commission", list.getAdapter().getItem(2));
        // Position 0, the agency in use by default, starts checked.
        assertTrue(list.isItemChecked(0));

        click(list, 2);
        agencies.findViewById(R.id.updateTasBt).performClick();
        assertTrue(agencies.isFinishing());
        // Two agencies are stored: the one checked by default and Toronto.
        assertEquals(2, DBHelper.getDbHelper(agencies).getTaCount());

        trackerController.restart().resume();
        idle();
        // Toronto's route 501 follows mbta's three routes, so the tracker lists the routes of
        // every stored agency in turn.
        assertEquals(Arrays.asList("39 Forest Hills - Back Bay", "1 Harvard - Dudley", "441 Night Owl", "501 Queen"),
                items(tracker.route));
    }

    @Test
    public void agencyCountStaysFromOneToThree() {
        TaViewActivity agencies = open(startTracker().get());
        ListView list = (ListView) agencies.findViewById(R.id.trackerList);
        click(list, 1);
        click(list, 2);
        click(list, 3);
        assertEquals("You cannot select more than 3 TAs.", ShadowToast.getTextOfLatestToast());
        // With positions 0, 1 and 2 checked, the click on 3 leaves it unchecked.
        assertFalse(list.isItemChecked(3));
        assertTrue(list.isItemChecked(2));

        for (int i = 0; i < 3; i++) {
            // Clicking 0, 1 and 2 again unchecks all three, leaving nothing checked.
            click(list, i);
        }
        agencies.findViewById(R.id.updateTasBt).performClick();
        assertEquals("Plesse select atleast one TA.", ShadowToast.getTextOfLatestToast());
        assertFalse(agencies.isFinishing());
        // The refused update stored nothing, and the activity stays open.
        assertEquals(0, DBHelper.getDbHelper(agencies).getTaCount());
    }
}
