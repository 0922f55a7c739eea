/*
 * Runs the MaterialActivity pages for building 1 in Robolectric against the test server. Each test
 * opens one page, waits until the server-filled table is complete, edits rows, submits, and checks
 * both the records the server got under Post_SaveDailyData and the table rebuilt afterwards. Rows
 * are read by index, with data rows from 1, and the cell texts are compared as lists. Some tests
 * seed records with post first, so the page starts from that stock.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sellaza.sskenarc.fragments.Labours;
import com.sellaza.sskenarc.fragments.Machinery;
import com.sellaza.sskenarc.fragments.Summary;
import com.sellaza.sskenarc.fragments.Usage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Labour, Machinery, Usage and Summary pages of MaterialActivity for building 1, today. */
public class DailyEntryTest extends ServerTest {

    /**
     * Mason gets two plus clicks (2), Helper is typed as 5 and Carpenter stays 0, so the labour
     * quantities are "1=2 2=5 3=0"; ticking the second checkbox, Suresh, stores watchman id 52
     * with Qty 1.
     */
    @Test
    public void labourCountsAndWatchmanAreStoredAndShownAfterReload() throws Exception {
        View page = page(openMaterials(), 1, Labours.class);
        TableLayout table = page.findViewById(R.id.labourTable);
        // Waiting for the last row, Watchmen, ensures the whole table is built before any row is
        // read.
        idleUntil(() -> cells(table, 4).equals(Arrays.asList("Watchmen : ", "0")));
        TableRow mason = (TableRow) table.getChildAt(1);
        assertEquals(Arrays.asList("Mason : ", "0"), cells(table, 1));
        mason.findViewById(R.id.plus).performClick();
        mason.findViewById(R.id.plus).performClick();
        ((EditText) ((TableRow) table.getChildAt(2)).getChildAt(1)).setText("5");

        ((TableRow) table.getChildAt(4)).getChildAt(0).performClick();
        // Clicking the first cell of the Watchmen row opens the dialog, so the latest dialog is
        // the watchman picker.
        Dialog watchmen = ShadowDialog.getLatestDialog();
        LinearLayout boxes = watchmen.findViewById(R.id.chkboxLayout);
        assertEquals("Suresh", ((CheckBox) boxes.getChildAt(1)).getText().toString());
        boxes.getChildAt(1).performClick();
        watchmen.findViewById(R.id.save).performClick();
        // Save closes the dialog and sets the Watchmen count to the number of ticked boxes, here
        // 1.
        assertFalse(watchmen.isShowing());
        assertEquals(Arrays.asList("Watchmen : ", "1"), cells(table, 4));

        page.findViewById(R.id.submit).performClick();
        // Row 1 being a different object means the table was rebuilt from the server after submit,
        // so the checks below read reloaded values rather than the edited views; the count of 5
        // guards against a half-built table.
        idleUntil(() -> table.getChildAt(1) != mason && table.getChildCount() == 5);

        List<JSONObject> saved = server.saved("Post_SaveDailyData");
        // Exactly one record was saved, so the submit posted once.
        assertEquals(1, saved.size());
        assertEquals("Labour", saved.get(0).getString("Type"));
        assertEquals("1=2 2=5 3=0", pairs(saved.get(0).getJSONArray("quantity"), "Labour"));
        // The watchman goes in its own array, keyed by "Labour" like the counts.
        assertEquals("52=1", pairs(saved.get(0).getJSONArray("Watchmen"), "Labour"));
        assertEquals(Arrays.asList("Mason : ", "2"), cells(table, 1));
        assertEquals(Arrays.asList("Helper : ", "5"), cells(table, 2));
        assertEquals(Arrays.asList("Carpenter : ", "0"), cells(table, 3));
        assertEquals(Arrays.asList("Watchmen : ", "1"), cells(table, 4));
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An emptied count is treated as 0, so plus gives "1" and minus gives "0", not "-1". A count
     * of 99999999999, beyond int range, must survive plus then minus unchanged without closing the
     * page.
     */
    @Test
    public void plusAndMinusOnAnEmptiedOrHugeCountKeepThePage() throws Exception {
        MaterialActivity act = openMaterials();
        // Page index 1 is Labours and 2 is Machinery, as the pager orders them.
        TableLayout labours = page(act, 1, Labours.class).findViewById(R.id.labourTable);
        idleUntil(() -> cells(labours, 4).equals(Arrays.asList("Watchmen : ", "0")));
        TableRow mason = (TableRow) labours.getChildAt(1);
        EditText count = (EditText) mason.getChildAt(1);
        count.setText("");
        mason.findViewById(R.id.plus).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("");
        mason.findViewById(R.id.minus).performClick();
        assertEquals("0", count.getText().toString());

        TableLayout machines = page(act, 2, Machinery.class).findViewById(R.id.machineTable);
        idleUntil(() -> cells(machines, 3).equals(Arrays.asList("Tower Crane", "0")));
        TableRow mixer = (TableRow) machines.getChildAt(1);
        EditText hours = (EditText) mixer.getChildAt(1);
        hours.setText("99999999999");
        mixer.findViewById(R.id.plus).performClick();
        mixer.findViewById(R.id.minus).performClick();
        // The text matches the original after one plus and one minus, so the page was not lost on
        // the large value.
        assertEquals("99999999999", hours.getText().toString());
    }

    /**
     * Concrete Mixer is typed as 3, Tower Crane gets one plus and Vibrator stays 0, giving "1=3
     * 2=0 3=1". The type is sent as "Machinary", and the Watchmen array goes out empty.
     */
    @Test
    public void machineHoursAreStoredAndShownAfterReload() throws Exception {
        View page = page(openMaterials(), 2, Machinery.class);
        TableLayout table = page.findViewById(R.id.machineTable);
        idleUntil(() -> cells(table, 3).equals(Arrays.asList("Tower Crane", "0")));
        TableRow mixer = (TableRow) table.getChildAt(1);
        ((EditText) mixer.getChildAt(1)).setText("3");
        table.getChildAt(3).findViewById(R.id.plus).performClick();

        page.findViewById(R.id.submit).performClick();
        // Waits until row 1 is a new object and four rows exist, i.e. the table has been rebuilt
        // from the server.
        idleUntil(() -> table.getChildAt(1) != mixer && table.getChildCount() == 4);

        List<JSONObject> saved = server.saved("Post_SaveDailyData");
        assertEquals(1, saved.size());
        assertEquals("Machinary", saved.get(0).getString("Type"));
        assertEquals("1=3 2=0 3=1", pairs(saved.get(0).getJSONArray("quantity"), "Machinary"));
        assertEquals(0, saved.get(0).getJSONArray("Watchmen").length());
        assertEquals(Arrays.asList("Concrete Mixer", "3"), cells(table, 1));
        assertEquals(Arrays.asList("Vibrator", "0"), cells(table, 2));
        assertEquals(Arrays.asList("Tower Crane", "1"), cells(table, 3));
    }

    /**
     * A seeded receipt of 40 of material 31 becomes the opening balance; typing 15 used gives a
     * closing balance of 40 - 15 = 25.
     */
    @Test
    public void usageStartsFromStockAndIsStoredAndListed() throws Exception {
        // The seed is saved record 0, so the usage submitted below is record 1 of two.
        post("Post_SaveDailyData", daily("Material").put("Material", "31").put("Qty", "40"));
        View page = page(openMaterials(), 3, Usage.class);
        TableLayout uses = page.findViewById(R.id.usageTable);
        // "No Enteries" is the placeholder row the page shows while there is no usage yet.
        idleUntil(() -> cells(uses, 1).equals(Arrays.asList("No Enteries")));

        page.findViewById(R.id.material).performClick();
        // The "Sand" tile of the picker selects River Sand, material 31 of the seed.
        tile(ShadowDialog.getLatestDialog(), "Sand").performClick();
        assertEquals("River Sand", text(page, R.id.material));
        assertEquals("40", text(page, R.id.openBal));
        // The unit, Brass, is filled in with the material.
        assertEquals("Brass", text(page, R.id.quant3));
        ((EditText) page.findViewById(R.id.quantity)).setText("15");
        assertEquals("25", text(page, R.id.closebal));
        ((EditText) page.findViewById(R.id.usedfor)).setText("Plaster");
        ((EditText) page.findViewById(R.id.stage)).setText("Floor 2");
        ((EditText) page.findViewById(R.id.approvedby)).setText("Site engineer");

        page.findViewById(R.id.submit).performClick();
        // Waits until the new usage appears as the first listed row.
        idleUntil(() -> cells(uses, 1).equals(Arrays.asList("River Sand", "15", "Brass")));

        List<JSONObject> saved = server.saved("Post_SaveDailyData");
        assertEquals(2, saved.size());
        JSONObject rec = saved.get(1);
        assertEquals("Usage", rec.getString("Type"));
        assertEquals("31", rec.getString("Material"));
        assertEquals("15", rec.getString("Qty"));
        assertEquals("Plaster", rec.getString("UsedFor"));
        assertEquals("Floor 2", rec.getString("Stage"));
        assertEquals("Site engineer", rec.getString("Approver"));
        // After a save the opening balance is cleared, ready for the next entry.
        assertEquals("", text(page, R.id.openBal));
    }

    /**
     * Seeds one labour, machine, material and usage record each, then checks the Summary page
     * lists them by name, while the notes table, which has none, shows "No Enteries".
     */
    @Test
    public void summaryShowsTheDaysRecordsAndNoEntriesForNotes() throws Exception {
        post("Post_SaveDailyData", daily("Labour").put("quantity", new JSONArray().put(qty("Labour", "1", "2")).put(qty("Labour", "2", "0")))
                .put("Watchmen", new JSONArray().put(qty("Labour", "52", "1"))));
        post("Post_SaveDailyData", daily("Machinary").put("quantity", new JSONArray().put(qty("Machinary", "3", "4"))));
        post("Post_SaveDailyData", daily("Material").put("Material", "31").put("Qty", "40"));
        post("Post_SaveDailyData", daily("Usage").put("Material", "31").put("Qty", "15"));

        View page = page(openMaterials(), 4, Summary.class);
        TableLayout notes = page.findViewById(R.id.notesTable);
        // Waiting on the notes table gives the page time to fill every table before the others are
        // read.
        idleUntil(() -> cells(notes, 1).equals(Arrays.asList("No Enteries")));

        TableLayout labour = page.findViewById(R.id.labourTable);
        // Three children means row 0 plus Mason and Watchmen; the id 2 entry with Qty 0 gets no
        // row.
        assertEquals(3, labour.getChildCount());
        assertEquals(Arrays.asList("Mason", "2"), cells(labour, 1));
        assertEquals(Arrays.asList("Watchmen", "1"), cells(labour, 2));
        // Machine id 3 with Qty 4 is shown as Tower Crane 4.
        assertEquals(Arrays.asList("Tower Crane", "4"), cells(page.findViewById(R.id.machineTable), 1));
        assertEquals(Arrays.asList("River Sand", "40", "Brass"), cells(page.findViewById(R.id.materialTable), 1));
        assertEquals(Arrays.asList("River Sand", "15", "Brass"), cells(page.findViewById(R.id.usageTable), 1));
    }

    /**
     * Building 9, unknown to the server, with stored user 101: the Summary page must fall back to
     * "No Enteries" in all five tables.
     */
    @Test
    public void summaryTheServerRefusesShowsNoEntriesInEveryTable() throws Exception {
        storeUser("101", "Admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialActivity.class)
                .putExtra("buildingId", "9").putExtra("building", "Unknown");
        // Builds the activity with its own intent here rather than the shared opener, so the
        // building is 9.
        View page = page(Robolectric.buildActivity(MaterialActivity.class, intent).setup().get(), 4, Summary.class);
        int[] tables = {R.id.labourTable, R.id.machineTable, R.id.materialTable, R.id.usageTable, R.id.notesTable};
        // Returns false until every one of the five tables shows the placeholder in row 1.
        idleUntil(() -> {
            for (int id : tables) {
                if (!cells(page.findViewById(id), 1).equals(Arrays.asList("No Enteries"))) return false;
            }
            return true;
        });
    }

    /**
     * One quantity entry: the id under the given key (such as "Labour") plus its Qty.
     */
    private static JSONObject qty(String key, String id, String qty) throws Exception {
        return new JSONObject().put(key, id).put("Qty", qty);
    }

    /** "id=Qty" of each entry, space-separated, e.g. "1=2 2=5". */
    private static String pairs(JSONArray arr, String idKey) throws Exception {
        // For two entries {Labour 1, Qty 2} and {Labour 2, Qty 5} this builds "1=2 2=5", with a
        // space only between entries.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < arr.length(); i++) {
            out.append(i > 0 ? " " : "").append(arr.getJSONObject(i).getString(idKey)).append('=')
                    .append(arr.getJSONObject(i).getString("Qty"));
        }
        return out.toString();
    }
}
