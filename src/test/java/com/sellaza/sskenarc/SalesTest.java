/*
 * Drives the sales screens, starting with a three-page customer enquiry in SalesActivity's
 * ViewPager that is validated page by page and posted to the server. It also covers a sale summary
 * card whose details button opens SalesDetailsActivity with the record as JSON. Pages are found
 * through the fragment manager by fragment class, text is typed into MyEditText fields, and radio
 * buttons are chosen by clicking their ids. The enquiry check reads back what the server saved
 * under Post_CustomerData, tying each form choice to the text value it must produce.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellaza.sskenarc.adapters.SaleSummaryAdapter;
import com.sellaza.sskenarc.fragments.CustomerProfile;
import com.sellaza.sskenarc.fragments.CustomerRef;
import com.sellaza.sskenarc.fragments.CustomerRequirements;
import com.sellaza.sskenarc.pojo.TestSummaryPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SalesTest extends ServerTest {

    /** The root view of the pager page that holds the given fragment class. */
    private static View page(SalesActivity act, Class<? extends Fragment> type) {
        // Searches the fragments the activity has added, so the pager must already have created
        // the page being asked for.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void type(View page, int id, String text) {
        ((MyEditText) page.findViewById(id)).setText(text);
    }

    private static void click(View page, int... ids) {
        // Clicks in the order given, so a later button in the same radio group overrides an
        // earlier one and nextBtn belongs last.
        for (int id : ids) page.findViewById(id).performClick();
    }

    @Test
    public void threePageEnquiryIsStoredAndClosesTheForm() throws Exception {
        storeUser("101", "Admin");
        Intent in = new Intent().putExtra("buildingId", "2").putExtra("building", "Tower B");
        final SalesActivity act = Robolectric.buildActivity(SalesActivity.class, in).setup().get();
        ViewPager pager = act.findViewById(R.id.viewPager);

        View profile = page(act, CustomerProfile.class);
        // With only the mobile number filled, Next keeps the pager on page 0 and marks the empty
        // name field with the error text Required.
        type(profile, R.id.mobileNo, "9876543210");
        click(profile, R.id.nextBtn);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Required", ((MyEditText) profile.findViewById(R.id.name)).getError().toString());

        type(profile, R.id.name, "Ravi Kumar");
        type(profile, R.id.city, "Pune");
        type(profile, R.id.emailid, "ravi@example.com");
        // firstVisitRB, age2 and occupation3 are expected to save as First Visit, 25-34 and
        // Professional; a first visit leaves previousVisitDate empty.
        click(profile, R.id.firstVisitRB, R.id.age2, R.id.occupation3, R.id.nextBtn);
        assertEquals(1, pager.getCurrentItem());

        View needs = page(act, CustomerRequirements.class);
        // Each of these five choices maps to one saved field: config2 to 2 BHK, budget3 to 50 - 75
        // Lakh, loanYes to Yes, purchase2 to Investment and resitype2 to Rented.
        click(needs, R.id.config2, R.id.budget3, R.id.loanYes, R.id.purchase2, R.id.resitype2, R.id.nextBtn);
        assertEquals(2, pager.getCurrentItem());

        View ref = page(act, CustomerRef.class);
        click(ref, R.id.print4);
        type(ref, R.id.referal, "Mr. Shah");
        type(ref, R.id.contactNo, "9123456780");
        click(ref, R.id.nextBtn);
        // Saving completes later, so the looper is pumped until the activity finishes itself,
        // which marks that the enquiry was stored.
        idleUntil(act::isFinishing);

        assertEquals("Enquiry saved successfully.", ShadowToast.getTextOfLatestToast());
        List<JSONObject> saved = server.saved("Post_CustomerData");
        assertEquals(1, saved.size());
        JSONObject e = saved.get(0);
        assertEquals("Ravi Kumar", e.getString("name"));
        assertEquals("9876543210", e.getString("mobileNo"));
        assertEquals("Pune", e.getString("city"));
        assertEquals("ravi@example.com", e.getString("emailid"));
        assertEquals("First Visit", e.getString("visitType"));
        assertEquals("", e.getString("previousVisitDate"));
        assertEquals("25-34", e.getString("age"));
        assertEquals("Professional", e.getString("occupation"));
        assertEquals("2 BHK", e.getString("config"));
        assertEquals("50 - 75 Lakh", e.getString("budget"));
        assertEquals("Yes", e.getString("loanStatus"));
        assertEquals("Investment", e.getString("purchaseType"));
        assertEquals("Rented", e.getString("residenceType"));
        assertEquals("Website", e.getString("printType"));
        assertEquals("Mr. Shah", e.getString("referal"));
        assertEquals("9123456780", e.getString("contactNo"));
        // BuildingID and UserName are typed on no page; they come from the intent's buildingId
        // extra and the stored user 101.
        assertEquals("2", e.getString("BuildingID"));
        assertEquals("101", e.getString("UserName"));
    }

    @Test
    public void saleCardOpensItsDetails() throws Exception {
        // The adapter is hosted in a plain Activity whose intent carries buildingId 2; no pojo
        // field holds a 2, so the details screen's BuildingID row can only come from this extra.
        Activity host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("buildingId", "2")).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The TestSummaryPojo arguments are expected in the order id, date, result, test case,
        // lab, tester, contact, an empty field and type, matching the labelled rows checked below.
        List<TestSummaryPojo> records = new ArrayList<>(Collections.singletonList(new TestSummaryPojo("7",
                "2018-09-15", "Passed", "Slump Test", "City Lab", "Mr. Rao", "9000000001", "", "1")));
        list.setAdapter(new SaleSummaryAdapter(host, records));
        host.setContentView(list);
        idleUntil(() -> list.getChildCount() == 1);

        View card = list.getChildAt(0);
        assertEquals("7", ((TextView) card.findViewById(R.id.testcaseid)).getText().toString());
        assertEquals("Slump Test", ((TextView) card.findViewById(R.id.testcase_name)).getText().toString());
        // The card reformats the yyyy-MM-dd date day-first, so 2018-09-15 shows as 15-09-2018,
        // while the details rows keep the raw form.
        assertEquals("15-09-2018", ((TextView) card.findViewById(R.id.date)).getText().toString());
        assertEquals("Passed", ((TextView) card.findViewById(R.id.testcase_result)).getText().toString());

        card.findViewById(R.id.details).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SalesDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The whole record travels as one JSON string extra; only TestID is checked here because
        // the details screen checks the rest.
        assertEquals("7", new JSONObject(next.getStringExtra("json")).getString("TestID"));

        SalesDetailsActivity details = Robolectric.buildActivity(SalesDetailsActivity.class, next).setup().get();
        LinearLayout rows = details.findViewById(R.id.container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        // Ten rows in all: BuildingID first, the eight named fields checked below, and one more
        // row this test does not pin down.
        assertEquals(10, shown.size());
        assertEquals("BuildingID : 2", shown.get(0));
        for (String row : new String[] {"TestID : 7", "Date : 2018-09-15", "Result : Passed", "TestCase : Slump Test",
                "LabName : City Lab", "TesterName : Mr. Rao", "ContactNo : 9000000001", "Type : 1"}) {
            // contains is used because the test does not rely on the order of the rows after
            // BuildingID; the row text doubles as the failure message.
            assertEquals(row, true, shown.contains(row));
        }
    }
}
