/*
 * Checks the building list screen against ServerTest's HTTP server. Each stored user's buildings
 * become numbered cards, and a card click starts MainActivity with that building's details as
 * extras. With no network, the screen shows the list saved from the last visit that had one.
 * openList builds the activity and pumps the main looper until the RecyclerView holds the expected
 * number of cards, because the list arrives asynchronously.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProjectActivityTest extends ServerTest {

    /** Opens the building list and waits until the stand-in's answer has drawn n cards. */
    private static ProjectActivity openList(int n) throws Exception {
        final ProjectActivity act = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        final RecyclerView list = act.findViewById(R.id.projectlist);
        // getChildCount counts only laid-out card views, so n must be the full size of the
        // expected list; a wrong n makes idleUntil fail after its 15 s limit.
        idleUntil(() -> list.getChildCount() == n);
        return act;
    }

    @Test
    public void storedUsersBuildingsAreCardsThatOpenTheDashboard() throws Exception {
        // User 102 (Supervisor) is expected to see exactly two buildings, Tower B and Block C,
        // numbered from 1 in the srno field.
        storeUser("102", "Supervisor");
        ProjectActivity act = openList(2);
        RecyclerView list = act.findViewById(R.id.projectlist);

        View first = list.getChildAt(0);
        assertEquals("1", text(first, R.id.srno));
        assertEquals("Tower B", text(first, R.id.building_name));
        assertEquals("Green Park", text(first, R.id.build_project));
        assertEquals("Example Builders", text(first, R.id.company));
        View second = list.getChildAt(1);
        assertEquals("2", text(second, R.id.srno));
        assertEquals("Block C", text(second, R.id.building_name));
        assertEquals("River View", text(second, R.id.build_project));

        // The second card is clicked so the extras are shown to come from the clicked row:
        // buildingId "3" is Block C's id, not its position in the list.
        second.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("buildingId"));
        assertEquals("Block C", next.getStringExtra("building"));
        assertEquals("River View", next.getStringExtra("project"));
        assertEquals("Example Builders", next.getStringExtra("company"));
    }

    @Test
    public void offlineShowsTheListOfTheLastOnlineVisit() throws Exception {
        storeUser("101", "Admin");
        // This first, online opening of the Admin's two-building list is what the later offline
        // opening is expected to show again.
        openList(2);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; the activity is built only after
        // this, so its start-up check finds it offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProjectActivity act = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // With no network request to wait for, a single idle of the main looper is enough for the
        // toast and the saved cards to appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        RecyclerView list = act.findViewById(R.id.projectlist);
        assertEquals(2, list.getChildCount());
        assertEquals("Tower A", text(list.getChildAt(0), R.id.building_name));
        assertEquals("Tower B", text(list.getChildAt(1), R.id.building_name));
    }
}
