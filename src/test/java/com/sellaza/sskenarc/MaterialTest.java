/*
 * Exercises the receipt form on the first page of MaterialActivity and the bill screen opened from
 * a stock row, checking what reaches the server through server.saved. A receipt's first photo
 * travels with its daily record. Each further photo is sent as a separate Challan bill tied to the
 * new stock id, and the tests count these. Two tests recreate the screen while the camera is open
 * and feed the result back by hand. One test moves a photo file aside so the save stops partway.
 * Replies are awaited with idleUntil on table rows, toasts or finishing.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellaza.sskenarc.fragments.Material;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Material page of MaterialActivity: a receipt with challan photos, and a bill for a stock row. */
public class MaterialTest extends ServerTest {

    @Test
    public void receiptWithTwoChallanPhotosIsStoredAndListedInStock() throws Exception {
        MaterialActivity act = openMaterials();
        View page = page(act, 0, Material.class);
        TableLayout stock = page.findViewById(R.id.materialTable);
        // Row 1 of the stock table reads "No Enteries" once the empty list has loaded; waiting for
        // it keeps the load from landing after the form is filled.
        idleUntil(() -> cells(stock, 1).equals(Arrays.asList("No Enteries")));

        // Cement opens a second picker, and choosing PPC sets the field to the sub-material's name
        // and the unit label to Bags.
        chooseSubMaterial(page.findViewById(R.id.material), "Cement", "PPC");
        assertEquals("PPC", text(page, R.id.material));
        assertEquals("Bags", text(page, R.id.quant));
        Spinner supplier = page.findViewById(R.id.supplier);
        // The first supplier is expected at position 1, and that is the position selected.
        assertEquals("Shree Traders", supplier.getItemAtPosition(1));
        supplier.setSelection(1);
        ((EditText) page.findViewById(R.id.challanNo)).setText("CH-7");
        ((EditText) page.findViewById(R.id.quantity)).setText("25");
        ((EditText) page.findViewById(R.id.lorryNo)).setText("MH12AB1234");
        page.findViewById(R.id.addChalanPic).performClick();
        takePhoto(act);
        page.findViewById(R.id.addChalanPic).performClick();
        takePhoto(act);
        // Two photos taken give 1/2 in the counter.
        assertEquals("1/2", text(page, R.id.imageNum));

        page.findViewById(R.id.submit).performClick();
        // The saved receipt appears as a row of material name, quantity and unit.
        idleUntil(() -> cells(stock, 1).equals(Arrays.asList("PPC", "25", "Bags")));

        List<JSONObject> daily = server.saved("Post_SaveDailyData");
        assertEquals(1, daily.size());
        JSONObject rec = daily.get(0);
        assertEquals("Material", rec.getString("Type"));
        // The record carries ids rather than names: 12 for PPC and 1 for the chosen supplier.
        assertEquals("12", rec.getString("Material"));
        assertEquals("1", rec.getString("Supplier"));
        assertEquals("CH-7", rec.getString("Challan"));
        assertEquals("MH12AB1234", rec.getString("Lorry"));
        assertEquals("1", rec.getString("BuildingID"));
        assertEquals("101", rec.getString("UserName"));
        assertEquals(new Common().getDate(), rec.getString("Date"));
        // Of the two photos, one goes with the daily record as a stock_ upload and the other as a
        // Challan bill whose StockID, 1, is the id the new record was given.
        assertTrue(rec.optString("PhotoPath").startsWith("/Uploads/stock_"));
        List<JSONObject> bills = server.saved("Post_SaveBillData");
        assertEquals(1, bills.size());
        assertEquals("Challan", bills.get(0).getString("Type"));
        assertEquals("1", bills.get(0).getString("StockID"));
        assertTrue(bills.get(0).optString("PhotoPath").startsWith("/Uploads/bill_"));
        // the form is ready for the next receipt
        assertEquals("Select material", text(page, R.id.material));
        assertEquals("0/0", text(page, R.id.imageNum));
    }

    @Test
    public void receiptAfterASavedOneAsksForTheMaterialAgain() throws Exception {
        MaterialActivity act = openMaterials();
        View page = receiptPage(act);
        chooseSubMaterial(page.findViewById(R.id.material), "Cement", "PPC");
        // The same material stays chosen while two receipts are filled and submitted in turn, and
        // only the first submit is awaited.
        for (String challan : new String[] {"CH-1", "CH-2"}) {
            fillReceipt(page, challan, "3");
            page.findViewById(R.id.addChalanPic).performClick();
            takePhoto(act);
            page.findViewById(R.id.submit).performClick();
            if (challan.equals("CH-1")) {
                idleUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // the second form was sent while it read "Select material"
        assertEquals("Select material", ShadowToast.getTextOfLatestToast());
        // The second submit was refused on the form, so only one daily record reached the server.
        assertEquals(1, server.saved("Post_SaveDailyData").size());
    }

    @Test
    public void adminEntersBillFromStockRowInfoButton() throws Exception {
        // Seeds the server with one Material record for building 1, so the stock table opens with
        // a row to bill.
        post("Post_SaveDailyData", new JSONObject().put("Type", "Material").put("Material", "12").put("Qty", "25")
                .put("UserName", "101").put("BuildingID", "1").put("Date", new Common().getDate()));
        MaterialActivity act = openMaterials();
        View page = page(act, 0, Material.class);
        TableLayout stock = page.findViewById(R.id.materialTable);
        idleUntil(() -> cells(stock, 1).equals(Arrays.asList("PPC", "25", "Bags")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.addBillLabel).getVisibility());

        ((ImageButton) ((TableRow) stock.getChildAt(1)).getChildAt(3)).performClick();
        // a plain startActivity is logged among the for-result starts too, with request code -1
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(-1, started.requestCode);
        Intent billIntent = started.intent;
        assertEquals(BillActivity.class.getName(), billIntent.getComponent().getClassName());
        // The bill screen gets the row's stock id, 1, as the stockid extra.
        assertEquals("1", billIntent.getStringExtra("stockid"));

        // Robolectric only records started intents, so the bill screen is built here from the
        // captured one.
        BillActivity bill = Robolectric.buildActivity(BillActivity.class, billIntent).setup().get();
        ((EditText) bill.findViewById(R.id.billno)).setText("B-42");
        ((EditText) bill.findViewById(R.id.billamt)).setText("8750");
        bill.findViewById(R.id.addBillPic).performClick();
        takePhoto(bill);
        assertEquals("1/1", text(bill.getWindow().getDecorView(), R.id.imageNum));
        bill.findViewById(R.id.save).performClick();
        // The bill screen finishes once the save reply is handled.
        idleUntil(() -> bill.isFinishing());

        List<JSONObject> bills = server.saved("Post_SaveBillData");
        assertEquals(1, bills.size());
        JSONObject rec = bills.get(0);
        assertEquals("Bill", rec.getString("Type"));
        assertEquals("1", rec.getString("StockID"));
        assertEquals("B-42", rec.getString("BillNo"));
        assertEquals("8750", rec.getString("BillAmt"));
        // BillDate is today's date in Common's format, the same value the test computes.
        assertEquals(new Common().getDate(), rec.getString("BillDate"));
        assertEquals("101", rec.getString("UserName"));
        assertTrue(rec.optString("PhotoPath").startsWith("/Uploads/bill_"));
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that a photo file that is gone does not decode
    public void receiptAfterAnExtraPhotoFailedSendsAllItsPhotos() throws Exception {
        MaterialActivity act = openMaterials();
        View page = receiptPage(act);
        chooseSubMaterial(page.findViewById(R.id.material), "Cement", "PPC");
        fillReceipt(page, "CH-3", "3");
        File last = null;
        for (int i = 0; i < 3; i++) {
            Thread.sleep(i == 0 ? 0 : 1100); // the photo files are named by the second
            page.findViewById(R.id.addChalanPic).performClick();
            last = takePhoto(act);
        }
        // the third photo cannot be read when its turn comes, so the chain stops after the second
        File aside = new File(last.getPath() + ".aside");
        // Moving the third photo aside must succeed, or the save would not stop where the
        // assertions expect.
        assertTrue(last.renameTo(aside));
        page.findViewById(R.id.submit).performClick();
        idleUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The first submit sends the daily record and one bill, then stops at the missing third
        // photo.
        assertEquals(1, server.saved("Post_SaveBillData").size());

        assertTrue(aside.renameTo(last));
        page.findViewById(R.id.submit).performClick();
        idleUntil(() -> text(page, R.id.material).equals("Select material"));
        // The partial save left the form filled, so this submit sends a second daily record
        // without any refilling.
        assertEquals(2, server.saved("Post_SaveDailyData").size());
        // the second stock record gets both of its extra photos
        assertEquals(3, server.saved("Post_SaveBillData").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that an empty photo path does not decode
    public void challanPhotoTakenWhileTheScreenWasRecreatedIsSent() throws Exception {
        // A controller is kept rather than the activity, so the screen can be recreated.
        ActivityController<MaterialActivity> screen = materialsScreen();
        page(screen.get(), 0, Material.class).findViewById(R.id.addChalanPic).performClick();
        // The camera launch is captured so its request code can be reused after recreation.
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        shoot(camera);
        // the system destroys the screen while the camera is open, and makes it anew for the result
        MaterialActivity act = screen.recreate().get();
        // The result goes to the new instance with the camera's request code, as the system would
        // deliver it.
        ReflectionHelpers.callInstanceMethod(act, "onActivityResult", ClassParameter.from(int.class, camera.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        View page = receiptPage(act);
        page.findViewById(R.id.material).performClick();
        // Sand is picked by its tile alone, with no sub-material picker.
        tile(ShadowDialog.getLatestDialog(), "Sand").performClick();
        fillReceipt(page, "CH-8", "2");
        page.findViewById(R.id.submit).performClick();
        idleUntil(() -> server.saved("Post_SaveDailyData").size() == 1);
        // The photo taken before recreation still reaches the server as the record's stock_
        // upload.
        assertTrue(server.saved("Post_SaveDailyData").get(0).optString("PhotoPath").startsWith("/Uploads/stock_"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that an empty photo path does not decode
    public void billPhotoTakenWhileTheScreenWasRecreatedIsSent() throws Exception {
        // Stock record 1 is seeded for the bill to attach to.
        post("Post_SaveDailyData", daily("Material").put("Material", "12").put("Qty", "25"));
        storeUser("101", "Admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillActivity.class).putExtra("stockid", "1");
        ActivityController<BillActivity> screen = Robolectric.buildActivity(BillActivity.class, intent).setup();
        screen.get().findViewById(R.id.addBillPic).performClick();
        shoot(shadowOf(screen.get()).getNextStartedActivityForResult());
        // the system destroys the screen while the camera is open, and makes it anew for the result
        BillActivity bill = screen.recreate().get();
        // The result is handed to the recreated bill screen, and the rest is the normal fill and
        // save.
        bill.onActivityResult(21, Activity.RESULT_OK, new Intent());
        ((EditText) bill.findViewById(R.id.billno)).setText("B-7");
        ((EditText) bill.findViewById(R.id.billamt)).setText("900");
        bill.findViewById(R.id.save).performClick();
        idleUntil(() -> bill.isFinishing());
        assertTrue(server.saved("Post_SaveBillData").get(0).optString("PhotoPath").startsWith("/Uploads/bill_"));
    }

    /** Opens the material dialog, taps the material's tile, then picks the sub-material and OK. */
    private static void chooseSubMaterial(View field, String material, String sub) {
        field.performClick();
        tile(ShadowDialog.getLatestDialog(), material).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RadioGroup options = picker.findViewById(R.id.rg);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Clicks each option whose label matches; with no match nothing is selected, but OK is
            // still pressed.
            if (((TextView) options.getChildAt(i)).getText().toString().equals(sub)) options.getChildAt(i).performClick();
        }
        picker.findViewById(R.id.ok).performClick();
        // Asserts that OK closed the picker, so later getLatestDialog calls see the next dialog.
        assertFalse(picker.isShowing());
    }
}
