/*
 * Tests the dashboard opened for one building. Four tiles must each start their own screen and
 * pass on the building id and name, and two other tiles only toast. The logout menu item must
 * clear the stored user and return to login.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTest {

    /**
     * Every test opens the dashboard with building id "2", so those extras on a started screen can
     * only have been passed on from here.
     */
    private static MainActivity openDashboard() {
        Intent in = new Intent()
                .putExtra("buildingId", "2").putExtra("building", "Tower B");
        return Robolectric.buildActivity(MainActivity.class, in).setup().get();
    }

    /** Clicks the tile and checks the screen it opened was given the building. */
    private static void assertTileOpens(MainActivity act, int tile, Class<?> screen) {
        act.findViewById(tile).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only the screen
        // its own click started.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("buildingId"));
        assertEquals("Tower B", next.getStringExtra("building"));
    }

    @Test
    public void tilesOpenTheirScreensForTheBuilding() {
        storeUser("101", "Admin");
        MainActivity act = openDashboard();
        assertTileOpens(act, R.id.rlProjects, MaterialActivity.class);
        assertTileOpens(act, R.id.rlStock, StockActivity.class);
        assertTileOpens(act, R.id.rlSales, SalesActivity.class);
        assertTileOpens(act, R.id.rlTestReport, TestReportActivity.class);

        act.findViewById(R.id.rlUsage).performClick();
        act.findViewById(R.id.rlVisit).performClick();
        // The count covers every toast in the test, so it also shows that the four navigating
        // tiles showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
        // Null proves that neither toast-only tile started a screen, since the earlier intents
        // were already taken.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() {
        storeUser("101", "Admin");
        MainActivity act = openDashboard();

        // clickMenuItem hands the item straight to the activity, with no menu drawn.
        shadowOf(act).clickMenuItem(R.id.logout);

        assertTrue(act.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(act);
        Cursor cs = db.viewUser();
        assertEquals(0, cs.getCount());
        cs.close();
        db.close();
    }
}
