/*
 * Checks the stock screen, where StockActivity fetches each material's stock for building 1 from
 * the server. StockAdapter then draws one card per material, with a table row for each
 * sub-material still in stock. The first test posts deliveries and uses through Post_SaveDailyData
 * and expects stock to be delivered minus used. In that result, zero rows are dropped and a
 * material with nothing left collapses to height 0. The second test drives StockAdapter directly
 * to show that a collapsed card regains its height when its holder is bound again with stock.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellaza.sskenarc.adapters.StockAdapter;
import com.sellaza.sskenarc.pojo.StockPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StockActivityTest extends ServerTest {

    /** Records a delivery ("Material") or a use ("Usage") of a sub-material at building 1 in the stand-in. */
    private static void record(String type, String subMaterial, String qty) throws Exception {
        // Qty is sent as a string and Date is fixed, so these records never depend on today's
        // date.
        JSONObject body = new JSONObject().put("Type", type).put("BuildingID", "1").put("UserName", "101")
                .put("Material", subMaterial).put("Qty", qty).put("Date", "2018-09-15");
        post("Post_SaveDailyData", body);
    }

    private static String cells(TableRow row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Joins the row's cells with | so one assertion checks name, quantity and unit
            // together; every cell must be a TextView or the cast fails.
            sb.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /** The card view of the material at position, the CardView inside the item's root. */
    private static View card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // works only for cards on screen.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    @Test
    public void cardsShowWhatIsInStockAndHideZeros() throws Exception {
        // Expected stock: sub-material 11 is 40 - 15 = 25, 12 is 10 - 10 = 0 and 21 is 500; which
        // material each id belongs to comes from the server's seed data.
        record("Material", "11", "40");
        record("Usage", "11", "15");
        record("Material", "12", "10");
        record("Usage", "12", "10");
        record("Material", "21", "500");
        // The records are posted before the activity is built, so its first fetch already sees
        // them.
        storeUser("101", "Admin");

        Intent in = new Intent().putExtra("buildingId", "1").putExtra("building", "Tower A");
        final StockActivity act = Robolectric.buildActivity(StockActivity.class, in).setup().get();
        final RecyclerView list = act.findViewById(R.id.stockList);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // Cement: OPC 53 Grade has 25 bags left; PPC, all used, gets no row.
        TableLayout cement = card(list, 0).findViewById(R.id.stockTable);
        assertEquals("Cement", ((TextView) card(list, 0).findViewById(R.id.materialName)).getText().toString());
        // Two children: the header row and one row for the 25 left, while the sub-material at zero
        // adds none.
        assertEquals(2, cement.getChildCount());
        assertEquals("OPC 53 Grade|25|Bags", cells((TableRow) cement.getChildAt(1)));

        TableLayout steel = card(list, 1).findViewById(R.id.stockTable);
        assertEquals(2, steel.getChildCount());
        assertEquals("TMT 8mm|500|Kg", cells((TableRow) steel.getChildAt(1)));
        // The progress bar is gone once the list has been drawn.
        assertEquals(View.GONE, act.findViewById(R.id.progressBar).getVisibility());

        // Sand: nothing in stock, so its card has no height.
        assertEquals(0, card(list, 2).getLayoutParams().height);
        // Both the requested and the laid-out height are 0, so the card takes no space rather than
        // merely showing an empty table.
        assertEquals(0, card(list, 2).getHeight());
    }

    @Test
    public void cardHiddenForAnEmptyMaterialShowsWhenItsHolderIsReused() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        List<StockPojo> items = new ArrayList<>();
        items.add(sand("0"));
        list.setAdapter(new StockAdapter(host, items));
        host.setContentView(list);
        idleUntil(() -> list.getChildCount() == 1);
        // A quantity of "0" on its only sub-material is enough to collapse the card.
        assertEquals(0, card(list, 0).getHeight());

        items.set(0, sand("12"));
        list.getAdapter().notifyDataSetChanged();
        // Waiting for the pending layout makes the card's height reflect the rebind; a height
        // still 0 from the first bind would fail here.
        idleUntil(() -> !list.isLayoutRequested());
        assertTrue(card(list, 0).getHeight() > 0);
    }

    private static StockPojo sand(String qty) throws Exception {
        // One material with a single sub-material row, whose quantity is given as a string.
        return new StockPojo("1", "Sand", new JSONArray().put(new JSONObject().put("SubMaterial", "River Sand").put("Qty", qty)), "Brass");
    }
}
