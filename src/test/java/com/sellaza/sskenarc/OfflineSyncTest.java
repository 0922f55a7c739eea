/*
 * Checks the offline queue. Records submitted after setOnline(false) has removed the active
 * network are stored through DatabaseHelper. A MainActivity opened with network sends them and
 * empties the queue. Queue rows are read back with onlyQueued and queueSize, and some tests write
 * rows directly with addTrasactions. Further cases cover records the server refuses, a reply that
 * is not JSON, and test reports queued offline.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import com.sellaza.sskenarc.fragments.Material;

import java.io.File;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Records submitted without network are queued, and the dashboard sends them when it opens. */
public class OfflineSyncTest extends ServerTest {

    @Test
    public void materialWithPhotosIsQueuedOfflineAndSentByTheDashboard() throws Exception {
        MaterialActivity act = openMaterials();
        View page = receiptPage(act);

        page.findViewById(R.id.material).performClick();
        tile(ShadowDialog.getLatestDialog(), "Sand").performClick(); // one sub-material
        fillReceipt(page, "CH-9", "4");
        page.findViewById(R.id.addChalanPic).performClick();
        takePhoto(act);
        Thread.sleep(1100); // the photo files are named by the second
        page.findViewById(R.id.addChalanPic).performClick();
        takePhoto(act);

        // The network goes away only now, so the page and its lists were loaded online.
        setOnline(false);
        page.findViewById(R.id.submit).performClick();
        // A receipt with photos is queued as a single row of type material1, with both photos kept
        // in its Photo array.
        JSONObject queued = onlyQueued("material1");
        assertEquals(2, queued.getJSONArray("Photo").length());
        // Nothing reached the server while offline.
        assertEquals(0, server.saved("Post_SaveDailyData").size());

        setOnline(true);
        // Opening the dashboard with network is what starts sending the queue.
        Robolectric.buildActivity(MainActivity.class, building()).setup();
        // One bill is expected, not two: the first photo goes with the daily record and the second
        // becomes the Challan bill.
        idleUntil(() -> server.saved("Post_SaveBillData").size() == 1 && queueSize() == 0);
        JSONObject material = server.saved("Post_SaveDailyData").get(0);
        // Sand is sent as material id 31.
        assertEquals("31", material.getString("Material"));
        assertEquals("CH-9", material.getString("Challan"));
        assertEquals("Challan", server.saved("Post_SaveBillData").get(0).getString("Type"));
    }

    @Test
    public void receiptOnAPageBuiltWithoutNetworkIsQueuedAndSent() throws Exception {
        receiptPage(openMaterials()); // fills the suppliers' cache

        setOnline(false);
        // This second screen is built offline, so its supplier list must come from the cache the
        // first screen filled.
        MaterialActivity act = openMaterials();
        View page = page(act, 0, Material.class);
        Spinner supplier = page.findViewById(R.id.supplier);
        assertEquals("Shree Traders", supplier.getItemAtPosition(1));
        page.findViewById(R.id.material).performClick();
        tile(ShadowDialog.getLatestDialog(), "Sand").performClick(); // one sub-material
        fillReceipt(page, "CH-5", "3");
        page.findViewById(R.id.addChalanPic).performClick();
        takePhoto(act);
        page.findViewById(R.id.submit).performClick();
        assertEquals("CH-5", onlyQueued("material1").getString("Challan"));

        setOnline(true);
        Robolectric.buildActivity(MainActivity.class, building()).setup();
        idleUntil(() -> queueSize() == 0);
        assertEquals("CH-5", server.saved("Post_SaveDailyData").get(0).getString("Challan"));
    }

    @Test
    public void testReportIsQueuedOfflineAndSentByTheDashboard() throws Exception {
        storeUser("102", "Supervisor");
        TestReportActivity act = Robolectric.buildActivity(TestReportActivity.class, building()).setup().get();
        ((MyRadioButton) act.findViewById(R.id.rbConsultant)).setChecked(true);
        fillReport(act, "R. Rao", "Slab check", "9876543210", "Fine");

        setOnline(false);
        act.findViewById(R.id.submit).performClick();
        // The report is queued as one row of type TestReport.
        assertEquals("R. Rao", onlyQueued("TestReport").getString("Tester"));

        setOnline(true);
        Robolectric.buildActivity(MainActivity.class, building()).setup();
        idleUntil(() -> queueSize() == 0);
        JSONObject report = server.saved("Post_SaveTestData").get(0);
        // A consultant report is sent with Type 3, while the architect case further down gives 2.
        assertEquals("3", report.getString("Type"));
        assertEquals("Slab check", report.getString("LabName"));
    }

    @Test
    public void eachQueuedMaterialSendsAllItsPhotos() throws Exception {
        storeUser("101", "Admin");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String challan : new String[] {"CH-1", "CH-2"}) {
            // Two material1 rows go straight into the queue, each with two JPEG files made by
            // photo().
            JSONObject rec = new JSONObject().put("Type", "Material").put("Qty", "2").put("Supplier", "1")
                    .put("Challan", challan).put("Time", "10:00").put("Lorry", "MH12").put("Material", "31")
                    .put("quantity", new JSONArray()).put("Watchmen", new JSONArray()).put("UserName", "101")
                    .put("BuildingID", "1").put("Date", new Common().getDate())
                    .put("Photo", new JSONArray().put(photo(challan + "a")).put(photo(challan + "b")));
            db.addTrasactions(rec.toString(), "material1");
        }
        db.close();
        Robolectric.buildActivity(MainActivity.class, building()).setup();
        idleUntil(() -> queueSize() == 0);
        assertEquals(2, server.saved("Post_SaveDailyData").size());
        // Each record sends one photo with its daily record and the other as a bill, so two of
        // each arrive.
        assertEquals(2, server.saved("Post_SaveBillData").size());
    }

    @Test
    public void refusedRecordsStayQueuedForTheNextSync() throws Exception {
        storeUser("101", "Admin");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // the stand-in knows no material 99, so it refuses the first two
        db.addTrasactions(daily("Usage").put("Material", "99").put("Qty", "2").toString(), "material");
        db.addTrasactions(daily("Material").put("Material", "99").put("Qty", "2")
                .put("Photo", new JSONArray().put(photo("one"))).toString(), "material1");
        // The Labour row is typed "material" and carries no material id or photo.
        db.addTrasactions(daily("Labour").toString(), "material");
        db.close();
        MainActivity act = Robolectric.buildActivity(MainActivity.class, building()).setup().get();
        // The uploader view turning GONE marks the end of the sync pass.
        idleUntil(() -> act.findViewById(R.id.uploader).getVisibility() == View.GONE);
        assertEquals("Labour", server.saved("Post_SaveDailyData").get(0).getString("Type"));
        // The Labour record was sent, while the two refused rows are still queued.
        assertEquals(2, queueSize());
    }

    @Test
    public void replyThatIsNotJsonGivesTheDashboardBack() throws Exception {
        // A local server on a free port (port 0) answers every path with a 200 HTML page.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            byte[] page = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        busy.start();
        String url = Common.url;
        // Common.url is static and shared by later tests, so it is pointed here and put back in
        // finally.
        Common.url = "http://127.0.0.1:" + busy.getAddress().getPort() + "/api/MaterialMng/";
        try {
            storeUser("101", "Admin");
            DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
            db.addTrasactions(daily("Labour").toString(), "material");
            db.close();
            MainActivity act = Robolectric.buildActivity(MainActivity.class, building()).setup().get();
            idleUntil(() -> act.findViewById(R.id.uploader).getVisibility() == View.GONE);
            // FLAG_NOT_TOUCHABLE is cleared again, so the dashboard takes touches after the failed
            // sync.
            assertEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            assertEquals(1, queueSize());
        } finally {
            Common.url = url;
            busy.stop(0);
        }
    }

    @Test
    public void reportWrittenWithoutTheTestCaseListIsQueuedForAnArchitect() throws Exception {
        storeUser("102", "Supervisor");
        setOnline(false);
        TestReportActivity act = Robolectric.buildActivity(TestReportActivity.class, building()).setup().get();
        fillReport(act, "R. Rao", "Slab check", "9876543210", "Fine");
        // No test case option is checked yet, so submit is refused with a toast.
        act.findViewById(R.id.submit).performClick();
        assertEquals("Select Test Case", ShadowToast.getTextOfLatestToast());

        ((MyRadioButton) act.findViewById(R.id.rbArchitect)).setChecked(true);
        fillReport(act, "R. Rao", "Slab check", "9876543210", "Fine");
        // The architect case takes a test case photo before submit.
        act.findViewById(R.id.testcaseImage).performClick();
        takePhoto(act);
        act.findViewById(R.id.submit).performClick();
        JSONObject queued = onlyQueued("TestReport");
        assertEquals("2", queued.getString("Type"));
        assertEquals("0", queued.getString("TestCase"));
    }

    private static Intent building() {
        // Building id 1 is used by every dashboard and report screen in these tests.
        return new Intent().putExtra("buildingId", "1").putExtra("building", "Tower A");
    }

    /** A photo on the device, as the app keeps its path. */
    private static String photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        writeJpeg(file);
        return "file:" + file.getAbsolutePath();
    }

    /**
     * Holds the network info that setOnline(false) takes away, so that setOnline(true) can restore
     * it. Calling setOnline(true) before any false would set null and leave the device offline.
     */
    private static android.net.NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Asserts that the queue holds exactly one row, checks its type in column 2 and parses column
     * 1 as the record's JSON.
     */
    private static JSONObject onlyQueued(String type) throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor cs = db.viewTrasactions();
        assertEquals(1, cs.getCount());
        cs.moveToNext();
        assertEquals(type, cs.getString(2));
        JSONObject jo = new JSONObject(cs.getString(1));
        cs.close();
        db.close();
        return jo;
    }

    /**
     * Opens and closes the database on each call, so idleUntil can poll it without holding a
     * connection.
     */
    private static int queueSize() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor cs = db.viewTrasactions();
        int n = cs.getCount();
        cs.close();
        db.close();
        return n;
    }
}
