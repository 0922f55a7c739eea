package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellaza.sskenarc.fragments.Material;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stub.ApiServer;

/**
 * Starts the stand-in API server of stubs/ once per Robolectric sandbox, points the app at it
 * through the sskenarc.url and sskenarc.imageUrl settings, and gives each test fresh seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * Static so one server serves every test in the sandbox; it is started once and reset before
     * each test.
     */
    static ApiServer server;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which url() then reports.
            server = ApiServer.start(0);
            // The app finds the server only through these two properties, so they must be set
            // before any activity is built.
            System.setProperty("sskenarc.url", server.url());
            System.setProperty("sskenarc.imageUrl", server.imageUrl());
        }
        // reset puts back the seed data, so records posted by one test never show up in the next.
        server.reset();
        // FileProvider keeps the storage roots of the first test, and each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper, with fake time passing, until done holds; fails after 15 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline uses the wall clock because idleFor moves only the looper's fake clock.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // idleFor advances fake time so delayed main-thread work runs; the real sleep gives
            // background network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Stores a logged-in user, as LoginActivity does after a good login. */
    static void storeUser(String id, String role) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addUser(id, "Test User", "9000000000", "user@example.com", role);
        db.close();
    }

    /** Stores a record in the stand-in as the app would, by posting body to call; checks StatusCode "100". */
    static void post(String call, JSONObject body) throws Exception {
        // Posts straight to the server, bypassing the app, to seed records a test then reads
        // through the screens.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + call).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so such a call fails here before the
        // StatusCode check.
        String answer = IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8);
        assertEquals(answer, "100", new JSONObject(answer).getString("StatusCode"));
    }

    /** Answers the camera intent the app started last, with a small real JPEG in its output file, which it returns. */
    static File takePhoto(Activity act) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
        File photo = shoot(camera);
        // The result intent is empty; the app must read the photo from the file it named in
        // EXTRA_OUTPUT.
        shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /** Writes the photo that the camera intent asks for, as the camera app would. */
    static File shoot(ShadowActivity.IntentForResult camera) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the Uri's last path segment is used, so this relies on the app keeping its photos
        // directly in SSKenarc/ of external storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "SSKenarc/" + out.getLastPathSegment());
        writeJpeg(photo);
        return photo;
    }

    /** A 40 x 30 JPEG. */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 40 x 30 is the size isPhoto checks to tell this photo from a placeholder.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void writeJpeg(File file) throws Exception {
        try (OutputStream o = new FileOutputStream(file)) {
            o.write(jpeg());
        }
    }

    /** A Post_SaveDailyData body of that Type for building 1, user 101, today. */
    static JSONObject daily(String type) throws Exception {
        // Empty quantity and Watchmen arrays; Date is today in the app's own format.
        return new JSONObject().put("Type", type).put("UserName", "101").put("BuildingID", "1")
                .put("Date", new Common().getDate()).put("quantity", new JSONArray()).put("Watchmen", new JSONArray());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of a table row's text cells; empty when the row is missing. */
    static List<String> cells(TableLayout table, int row) {
        List<String> out = new ArrayList<>();
        // A row index past the end, or a child that is not a TableRow, gives an empty list instead
        // of throwing; non-text cells are skipped.
        if (table.getChildCount() > row && table.getChildAt(row) instanceof TableRow) {
            TableRow tr = (TableRow) table.getChildAt(row);
            for (int i = 0; i < tr.getChildCount(); i++) {
                if (tr.getChildAt(i) instanceof TextView) out.add(((TextView) tr.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /** MaterialActivity for the Admin (user 101) on building 1. */
    static MaterialActivity openMaterials() {
        return materialsScreen().get();
    }

    /** The same screen, as its controller. */
    static ActivityController<MaterialActivity> materialsScreen() {
        storeUser("101", "Admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialActivity.class)
                .putExtra("buildingId", "1").putExtra("building", "Tower A");
        // setup runs the screen through create, start and resume, so its loads begin at once.
        return Robolectric.buildActivity(MaterialActivity.class, intent).setup();
    }

    /** Moves the pager to page n and returns that page's view once the pager has made it. */
    static View page(MaterialActivity act, int n, Class<? extends Fragment> type) throws Exception {
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(n, false);
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        idleUntil(() -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                // Fragments of pages the pager has not yet made have no view, so the wait goes on
                // until one does.
                if (type.isInstance(f) && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The Material page once its suppliers have loaded. */
    static View receiptPage(MaterialActivity act) throws Exception {
        View page = page(act, 0, Material.class);
        Spinner supplier = page.findViewById(R.id.supplier);
        // Position 0 is not a supplier, as fillReceipt picks 1 as the first, so more than one
        // entry means the suppliers have loaded.
        idleUntil(() -> supplier.getCount() > 1);
        return page;
    }

    /** Fills the test report form's four text fields. */
    static void fillReport(Activity act, String name, String lab, String contact, String result) {
        ((TextView) act.findViewById(R.id.testername)).setText(name);
        ((TextView) act.findViewById(R.id.lab)).setText(lab);
        ((TextView) act.findViewById(R.id.phone)).setText(contact);
        ((TextView) act.findViewById(R.id.result)).setText(result);
    }

    /** Fills a receipt on the Material page: the first supplier, challan, quantity and a lorry. */
    static void fillReceipt(View page, String challan, String qty) {
        ((Spinner) page.findViewById(R.id.supplier)).setSelection(1);
        ((TextView) page.findViewById(R.id.challanNo)).setText(challan);
        ((TextView) page.findViewById(R.id.quantity)).setText(qty);
        ((TextView) page.findViewById(R.id.lorryNo)).setText("MH12");
    }

    /** The tile of the material dialog whose label is name. */
    static View tile(Dialog dialog, String name) {
        TableLayout tiles = dialog.findViewById(R.id.matTable);
        for (int r = 0; r < tiles.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) tiles.getChildAt(r);
            for (int t = 0; t < row.getChildCount(); t++) {
                ViewGroup tile = (ViewGroup) row.getChildAt(t);
                // The label is the tile's second child; each row and tile is taken to be a
                // ViewGroup.
                if (((TextView) tile.getChildAt(1)).getText().toString().equals(name)) return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }
}
