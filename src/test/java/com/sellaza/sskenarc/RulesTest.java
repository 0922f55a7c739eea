/*
 * Unit-checks three helpers with Robolectric's application context. These are Common.formatDate,
 * Common.addNoDataRow on a TableLayout, and DatabaseHelper's transaction queue. In that queue,
 * updateDataFlag reports whether a row matched and viewTrasactions is expected to list only rows
 * not yet flagged.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared rules that the jobs rest on: date formats, table resets and the offline queue. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formatDateConvertsAndGivesNullOnBadInput() {
        // The same date is reordered from day-first to year-first: 05-03-2020 becomes 2020-03-05,
        // so the 5th of March, not of May.
        assertEquals("2020-03-05", Common.formatDate("05-03-2020", "dd-MM-yyyy", "yyyy-MM-dd"));
        // An empty string cannot be parsed, and formatDate returns null rather than throwing.
        assertNull(Common.formatDate("", "dd-MM-yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void noDataRowKeepsOnlyTheHeader() {
        Context ctx = RuntimeEnvironment.getApplication();
        TableLayout table = new TableLayout(ctx);
        TableRow header = new TableRow(ctx);
        table.addView(header);
        table.addView(new TableRow(ctx));
        table.addView(new TableRow(ctx));
        // Given a header and two old rows, addNoDataRow removes everything below row 0 and appends
        // one row whose first cell is a MyTextView with the message, spelled exactly as the app
        // shows it.
        new Common().addNoDataRow(table, ctx);
        assertEquals(2, table.getChildCount());
        assertEquals(header, table.getChildAt(0));
        MyTextView tv = (MyTextView) ((TableRow) table.getChildAt(1)).getChildAt(0);
        assertEquals("No Enteries", tv.getText().toString());
    }

    @Test
    public void sentTransactionsLeaveTheQueue() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        long id = db.addTrasactions("{}", "Sales");
        db.addTrasactions("{}", "Bill");
        assertTrue(db.updateDataFlag("" + id, "1"));
        // An id with no row gives false, so a caller can tell a missed update from a done one.
        assertFalse(db.updateDataFlag("999", "1"));
        Cursor cs = db.viewTrasactions();
        assertEquals(1, cs.getCount());
        cs.moveToNext();
        // Column 2 holds the type passed to addTrasactions, so the one row left is the Bill that
        // was never flagged.
        assertEquals("Bill", cs.getString(2));
        cs.close();
        db.close();
    }
}
