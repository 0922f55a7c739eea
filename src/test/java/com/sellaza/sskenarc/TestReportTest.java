/*
 * Runs TestReportActivity for the Admin on building 1 against the ServerTest HTTP server and
 * checks what Post_SaveTestData receives. The default tester report needs a chosen test case and a
 * camera photo and saves Type 1. The consultant report hides the test case and saves Type 3 with
 * no photo, and the architect report needs its own photo even after an earlier save. Saves
 * complete later, so each submit is followed by pumping the looper until the saved toast appears.
 * The summary test seeds a report by posting it directly, then follows it through the summary
 * fragment, DetailsActivity and ImageActivity.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The test report screen: a tester's and a consultant's report, and the summary with its details. */
public class TestReportTest extends ServerTest {

    /**
     * Successful saves are awaited by watching for this toast text, because the post completes
     * after the click returns.
     */
    private static final String SAVED = "Test report saved successfully.";

    @Test
    public void testersReportWithPhotoIsStoredAndFormCleared() throws Exception {
        TestReportActivity act = open();
        Spinner testCase = act.findViewById(R.id.testCase);
        // Four entries mean the test cases have loaded: the Select prompt at position 0 plus three
        // choices.
        idleUntil(() -> testCase.getCount() == 4);
        assertEquals("Select", testCase.getItemAtPosition(0));
        fillReport(act, "Ravi", "City Lab", "9876543210", "Passed at 28 days");

        // Submitting with Select still chosen is refused on the device with a toast, and nothing
        // reaches the server.
        act.findViewById(R.id.submit).performClick();
        assertEquals("Select Test Case", ShadowToast.getTextOfLatestToast());
        assertTrue(server.saved("Post_SaveTestData").isEmpty());

        testCase.setSelection(1);
        act.findViewById(R.id.testcaseImage).performClick();
        // takePhoto writes a 40 x 30 JPEG into the file the camera intent named and returns
        // RESULT_OK, so a preview width of 40 proves it is this photo.
        takePhoto(act);
        // the preview shows the photo read back through the camera's content Uri
        Drawable preview = ((ImageView) act.findViewById(R.id.testcaseImage)).getDrawable();
        assertEquals(40, ((BitmapDrawable) preview).getBitmap().getWidth());
        act.findViewById(R.id.submit).performClick();
        idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> saved = server.saved("Post_SaveTestData");
        assertEquals(1, saved.size());
        JSONObject rec = saved.get(0);
        assertEquals("1", rec.getString("Type"));
        assertEquals("1", rec.getString("TestCase"));
        assertEquals("Ravi", rec.getString("Tester"));
        assertEquals("9876543210", rec.getString("Contact"));
        // Date is today in yyyy-MM-dd, filled in by the app rather than typed on the form.
        assertEquals(today(), rec.getString("Date"));
        assertEquals("101", rec.getString("UserName"));
        assertEquals("1", rec.getString("BuildingID"));
        // PhotoPath is checked only by its prefix, because the rest of the file name is not fixed
        // by this test.
        assertTrue(rec.getString("PhotoPath").startsWith("/Uploads/test_"));
        // After a save, the name field is empty and the spinner is back on Select.
        assertEquals("", text(act, R.id.testername));
        assertEquals(0, testCase.getSelectedItemPosition());
    }

    @Test
    public void architectsReportAfterOneWithPhotoStillNeedsItsOwn() throws Exception {
        TestReportActivity act = open();
        Spinner testCase = act.findViewById(R.id.testCase);
        idleUntil(() -> testCase.getCount() == 4);
        testCase.setSelection(1);
        fillReport(act, "Ravi", "City Lab", "9876543210", "Passed at 28 days");
        act.findViewById(R.id.testcaseImage).performClick();
        takePhoto(act);
        act.findViewById(R.id.submit).performClick();
        idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));

        // Switching to the architect report after a saved tester report must not reuse the
        // tester's photo: submit is refused and the saved count stays at 1.
        act.findViewById(R.id.rbArchitect).performClick();
        fillReport(act, "Mehta", "Beam check", "9123456780", "As per drawing");
        act.findViewById(R.id.submit).performClick();
        assertEquals("Pic is required", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.saved("Post_SaveTestData").size());
    }

    @Test
    public void consultantsReportIsStoredWithoutPhoto() throws Exception {
        TestReportActivity act = open();
        act.findViewById(R.id.rbConsultant).performClick();
        // The consultant option relabels the name field and hides both the test case spinner and
        // its label.
        assertEquals("Consultant Name :", text(act, R.id.label_name));
        assertEquals(View.GONE, act.findViewById(R.id.testCase).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.lableTestCase).getVisibility());
        fillReport(act, "Mehta", "Slab check", "9123456780", "Reinforcement as per drawing");

        act.findViewById(R.id.submit).performClick();
        idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> saved = server.saved("Post_SaveTestData");
        assertEquals(1, saved.size());
        assertEquals("3", saved.get(0).getString("Type"));
        assertEquals("Mehta", saved.get(0).getString("Tester"));
        // Having no photo means no PhotoPath key at all, not an empty one.
        assertFalse(saved.get(0).has("PhotoPath"));
    }

    @Test
    public void summaryListsTodaysReportAndOpensDetailsAndFullImage() throws Exception {
        // Seeds one report for today through the server with a Base64 JPEG, bypassing the form;
        // TestCase 2 is expected to show as Slump Test.
        post("Post_SaveTestData", new JSONObject().put("Type", "1").put("TestCase", "2").put("Tester", "Ravi")
                .put("LabName", "City Lab").put("Contact", "9876543210").put("Date", today())
                .put("Result", "Slump 75 mm").put("UserName", "101").put("BuildingID", "1")
                .put("Photo", Base64.getEncoder().encodeToString(jpeg())));
        TestReportActivity act = open();

        // The summary fragment is added under the tag summary into mainlayout, and the loop waits
        // for that commit before reading it.
        shadowOf(act).clickMenuItem(R.id.testsummary);
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("summary") != null);
        Fragment summary = act.getSupportFragmentManager().findFragmentByTag("summary");
        assertEquals(R.id.mainlayout, summary.getId());
        RecyclerView list = summary.getView().findViewById(R.id.summarylist);
        // The pb progress bar going away marks the end of the load; the adapter count is checked
        // first, then the looper runs until the card is laid out.
        idleUntil(() -> summary.getView().findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getItemCount());
        idleUntil(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);
        assertEquals("Slump Test", text(card, R.id.testcase_name));
        // The card shows the date day-first, while the details screen shows it in the stored
        // yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(card, R.id.date));

        card.findViewById(R.id.details).performClick();
        Intent details = shadowOf(act).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity det = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Ravi", text(det, R.id.testername));
        assertEquals("City Lab", text(det, R.id.labname));
        assertEquals("9876543210", text(det, R.id.contact));
        assertEquals(today(), text(det, R.id.datepicker));
        assertEquals("Slump Test", text(det, R.id.testcase));
        assertEquals("Slump 75 mm", text(det, R.id.result));
        // The photo is loaded over HTTP by Picasso, so it is awaited rather than read at once.
        waitForPhoto(det.findViewById(R.id.testimg));

        det.findViewById(R.id.testimg).performClick();
        Intent full = shadowOf(det).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), full.getComponent().getClassName());
        // The full-image intent carries a URL built from the server's imageUrl and the stored
        // path.
        assertEquals(server.imageUrl() + "/Uploads/test_1.jpg", full.getStringExtra("image"));
        ImageActivity img = Robolectric.buildActivity(ImageActivity.class, full).setup().get();
        waitForPhoto(img.findViewById(R.id.image));
    }

    @Test
    public void architectsPhotoTakenWhileTheScreenWasRecreatedIsSent() throws Exception {
        ActivityController<TestReportActivity> screen = screen();
        screen.get().findViewById(R.id.rbArchitect).performClick();
        screen.get().findViewById(R.id.testcaseImage).performClick();
        // shoot writes the photo file but delivers no result, leaving the camera request open
        // while the screen is recreated.
        shoot(shadowOf(screen.get()).getNextStartedActivityForResult());
        // the system destroys the screen while the camera is open, and makes it anew for the result
        TestReportActivity act = screen.recreate().get();
        // The result is handed directly to the new instance with request code 20; the photo taken
        // before recreation must still be found for the submit to include it.
        act.onActivityResult(20, Activity.RESULT_OK, new Intent());
        fillReport(act, "Mehta", "Beam check", "9123456780", "As per drawing");
        act.findViewById(R.id.submit).performClick();
        idleUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // optString gives an empty string instead of throwing when PhotoPath is missing, so the
        // assertion fails with a clear message.
        assertTrue(server.saved("Post_SaveTestData").get(0).optString("PhotoPath").startsWith("/Uploads/test_"));
    }

    private static TestReportActivity open() {
        return screen().get();
    }

    private static ActivityController<TestReportActivity> screen() {
        storeUser("101", "Admin");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TestReportActivity.class)
                .putExtra("buildingId", "1").putExtra("building", "Tower A");
        // setup runs the activity through create, start and resume; the stored user 101 is what
        // the saved records carry as UserName.
        return Robolectric.buildActivity(TestReportActivity.class, i).setup();
    }

    /** Waits (bounded) until Picasso has put the 40 x 30 photo into view in place of its placeholder. */
    private static void waitForPhoto(ImageView view) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!isPhoto(view.getDrawable())) {
            // The 15 s bound turns a photo that never loads into a failure instead of a hang.
            assertTrue("the photo never arrived", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static boolean isPhoto(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the 40 x 30 size tells the real photo apart from the placeholder drawable shown
        // while loading.
        return b != null && b.getWidth() == 40 && b.getHeight() == 30;
    }

    private static String today() {
        // Matches the yyyy-MM-dd form the app sends and the details screen shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
