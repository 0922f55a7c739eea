/*
 * Home screen for one building. It reads the building id and name from the launching intent, shows
 * the name in a custom action bar, and opens the material, stock, sales and test report screens
 * with those two values; on API 23 and up it asks for storage and camera access. On creation it
 * uploads queued transactions from DatabaseHelper to the server with Volley, one request at a
 * time, and each response callback starts the next call. Non-bill records go first through
 * callUpload and uploadMaterial; a material1 record with several photos sends its extra photos
 * through callUploadChallan and uploadBillImage before the chain moves on. Bill records follow
 * through callUploadBill and uploadBillDetails. The fields count, total, count1, imagePaths and
 * imageRefused carry the chain's position between callbacks, and accepted records are marked with
 * flag 1 in the database.
 */
package com.sellaza.sskenarc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Opened again with new DatabaseHelper(act) before each use and closed right after, so no
     * connection is held between callbacks.
     */
    DatabaseHelper db;
    /**
     * Set to this in onCreate and used as the context for the loader window, toasts, dialogs,
     * database helpers and the Volley queue.
     */
    Activity act;
    RelativeLayout rlProjects,rlStock,rlSales,rlTestReport,rlUsage,rlVisit;
    ImageView uploader;
    /**
     * Passed with requestPermissions so that onRequestPermissionsResult can pick out its own
     * result.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Read from the launching intent and passed on to the four screens that the tiles open.
     */
    String buildingId="",building="";
    /**
     * Filled in syncAllData. billUploadArray holds the records of type Bill and uploadArray all
     * others; each entry is an object with id, json and type.
     */
    JSONArray uploadArray,billUploadArray;
    /**
     * count is the next index into uploadArray. total is the length of the array for the phase in
     * progress. count1 is the next photo index of the current material1 record during the challan
     * step, and the next index into billUploadArray during the bill phase.
     */
    int count=0,total=0,count1=1;
    // set when a challan image of the record being sent is refused
    boolean imageRefused=false;
    /**
     * Photo paths of the material1 record being sent, rebuilt by callUpload for each such record;
     * index 0 travels with the record and the rest go through callUploadChallan.
     */
    ArrayList<String> imagePaths;
    /**
     * userId comes from column 0 of the stored user and is sent as UserName with each challan
     * photo.
     */
    String userId="",userRole="";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Logout removes the stored user through DatabaseHelper, opens LoginActivity and finishes this
     * screen so it leaves the back stack; other items only reach the superclass call.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {

        try{

            switch(item.getItemId())
            {
                case R.id.logout:
                    try{
                        Intent i= new Intent(act,LoginActivity.class);
                        db=new DatabaseHelper(act);
                        db.deleteUser();
                        db.close();
                        startActivity(i);
                        finish();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Also reached for logout, after finish(); the superclass result is returned in every
        // case.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try{

            act=this;
            // Either extra may be absent and stay null; the tile handlers prefix it with an empty
            // string, so the next screen would then get the text "null".
            buildingId=getIntent().getStringExtra("buildingId");
            building=getIntent().getStringExtra("building");

            // The title is hidden and a custom view shows the building name instead.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater inflator =  LayoutInflater.from(act);
            View v = inflator.inflate(R.layout.actionbartitle, null);
            MyTextView1 title = v.findViewById(R.id.title);
            title.setText(building);
            getSupportActionBar().setCustomView(v);

            rlProjects=findViewById(R.id.rlProjects);
            rlStock=findViewById(R.id.rlStock);
            rlSales=findViewById(R.id.rlSales);
            rlTestReport=findViewById(R.id.rlTestReport);
            rlUsage=findViewById(R.id.rlUsage);
            rlVisit=findViewById(R.id.rlVisit);
            uploader=findViewById(R.id.uploader);
            // Glide plays the upload drawable as an animated GIF in the loader view; showLoader
            // and hideLoader only switch its visibility.
            Glide.with(act)
                    .load(R.drawable.upload)
                    .asGif()
                    .crossFade()
                    .into(uploader);

            db=new DatabaseHelper(act);
            // Only the first row is read, with column 0 as the user id and column 4 as the role;
            // an empty table leaves both as empty strings.
            Cursor cs=db.viewUser();
            if(cs.getCount()>0)
            {
                if(cs.moveToNext())
                {

                    userId=cs.getString(0);
                    userRole=cs.getString(4);
                }
            }

            cs.close();
            db.close();

            rlProjects.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this,MaterialActivity.class);
                    i.putExtra("buildingId", "" + buildingId);
                    i.putExtra("building", "" + building);
                    startActivity(i);
                }
            });

            rlStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this,StockActivity.class);
                    i.putExtra("buildingId", "" + buildingId);
                    i.putExtra("building", "" + building);
                    startActivity(i);
                }
            });

            rlSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, SalesActivity.class);
                    i.putExtra("buildingId", "" + buildingId);
                    i.putExtra("building", "" + building);
                    startActivity(i);
                }
            });

            rlTestReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(act,TestReportActivity.class);
                    i.putExtra("buildingId", "" + buildingId);
                    i.putExtra("building", "" + building);
                    startActivity(i);
                }
            });

            rlUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MainActivity.this, "Coming soon...", Toast.LENGTH_SHORT).show();
                }
            });

            rlVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MainActivity.this, "Coming soon...", Toast.LENGTH_SHORT).show();
                }
            });

            // Runtime permission requests exist from API 23 (M); earlier versions grant them at
            // install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getPermissions();
            }

            // sends what was queued while there was no network
            syncAllData();

        }catch (Exception e)
        {

            // Any failure during setup only prints the trace; one before syncAllData skips the
            // sync for this launch.
            e.printStackTrace();
        }
    }

    // Shows the upload animation and blocks touches until hideLoader()
    public void showLoader()
    {
        uploader.setVisibility(View.VISIBLE);
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Ends a sync: hides the animation and lets touches reach the window again.
     */
    public void hideLoader()
    {
        uploader.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Loads every row viewTrasactions returns, parses column 1 as JSON and sorts rows by column 2
     * into the two queues, then starts the upload chain. With no rows, nothing is shown or sent.
     */
    public void syncAllData()
    {

        try{
            db=new DatabaseHelper(act);
            Cursor cs=db.viewTrasactions();
            if(cs.getCount()>0)
            {
                // New arrays each sync, so the queues hold only the rows read now.
                uploadArray=new JSONArray();
                billUploadArray=new JSONArray();
                while (cs.moveToNext())
                {
                    JSONObject jo=new JSONObject();
                    jo.put("id",""+cs.getString(0));
                    // If column 1 is not valid JSON, this line throws and the catch ends the whole
                    // sync before any request is sent.
                    jo.put("json",new JSONObject(cs.getString(1)));
                    jo.put("type",""+cs.getString(2));

                    // The type is compared without regard to case, so "bill" also goes to the bill
                    // queue.
                    if(jo.getString("type").equalsIgnoreCase("Bill"))
                    {
                        billUploadArray.put(jo);
                    }else
                    {
                        uploadArray.put(jo);
                    }


                    Log.d("syncdata",""+jo.optJSONObject("json").toString());
                }

                // total is the count of non-bill records. If that is 0, callUpload goes straight
                // to the bill phase. count restarts, since an interrupted sync leaves it behind.
                count=0;
                total=uploadArray.length();
                // Touches stay blocked until some path in the chain calls hideLoader.
                showLoader();
                // Returns as soon as the first request is queued; the rest of the chain runs in
                // Volley callbacks after the cursor and database below are closed.
                callUpload();
            }
            cs.close();
            db.close();

        }catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    /**
     * Sends the photo at imagePaths[count1] as a Challan entry tied to the stock id the server
     * returned for the material record. tid is the local transaction id, passed on so that
     * uploadBillImage can flag it after the last photo. Does nothing once count1 reaches the photo
     * count.
     */
    public void callUploadChallan(String stockId,String tid)
    {

        try{

            Log.d("inside","callUploadChallan");
            if(count1<imagePaths.size())
            {
                JSONObject imageObj=new JSONObject();
                // The bill fields are sent empty; only StockID, UserName, Photo and Type carry
                // data for a challan.
                imageObj.put("BillNo","");
                imageObj.put("BillAmt","");
                imageObj.put("BillDate","");
                imageObj.put("StockID",""+stockId);
                imageObj.put("UserName",""+userId);
                // The file is read and encoded here on the main thread, since Volley delivers
                // responses there.
                imageObj.put("Photo",""+convertImage(imagePaths.get(count1)));
                imageObj.put("Type","Challan");

                Log.d("imageObj",""+ imageObj.toString());
                uploadBillImage(imageObj,stockId,tid);
            }

        }catch (Exception e)
        {
            // A photo that cannot be decoded ends the sync here; uploadBillImage never runs, so
            // the transaction stays unflagged.
            hideLoader();
            Toast.makeText(act, "Error occured : "+e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends billUploadArray[count1]: the stored Photo path is replaced by the Base64 image and the
     * bill's json is posted, with the row id kept for flagging. Example: with 2 bills, count1 is 0
     * then 1, and after the second response it reaches 2, which ends the sync.
     */
    public void callUploadBill()
    {

        try{
            // Here total holds the bill count, set by whichever call entered the bill phase.
            if(count1<total)
            {
                // optJSONObject returns the stored object, so the put below changes the queued
                // record in place.
                JSONObject billRecord=billUploadArray.optJSONObject(count1);
                JSONObject imageObj=billRecord.optJSONObject("json");
                String path=imageObj.optString("Photo");
                imageObj.put("Photo",""+convertImage(path));
                uploadBillDetails(imageObj,billRecord.optString("id"));
            }

        }catch (Exception e)
        {
            hideLoader();
            Toast.makeText(act, "Error occured : "+e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public String convertImage(String path)
    {
        String imageText="";
        Bitmap bitmap;
        CompressImage ci;
        byte[] b;
        File file;

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            file = new File(path);
            ci=new CompressImage();
            bitmap=ci.getBitmapFromFile(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
            b = stream.toByteArray();

            try {
                // Base64.DEFAULT wraps the output with line breaks, which JSONObject escapes when
                // the request body is written.
                imageText = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else
        {

            Uri tempURI=Uri.parse(path);
            file=new File(tempURI.getPath());
            ci=new CompressImage();
            bitmap=ci.getBitmapFromFile(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
            b = stream.toByteArray();
            try {
                imageText = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageText;
    }
    /**
     * Sends uploadArray[count] to an endpoint chosen by the record's type, and is called again
     * from each response until count reaches total. When there are no non-bill records it switches
     * to the bill phase instead.
     */
    public void callUpload()
    {

        try{
            if(total>0)
            {

                JSONObject json=uploadArray.optJSONObject(count);
                String url="";

                if(json.optString("type").equalsIgnoreCase("material"))
                {
                    url="Post_SaveDailyData";
                }else if(json.optString("type").equalsIgnoreCase("material1"))
                {
                    try{
                        url="Post_SaveDailyData";
                        imagePaths=new ArrayList<>();
                        // Reset for each record, because count1 and imageRefused keep the end
                        // values of the previous material1 record.
                        count1=1;
                        imageRefused=false;
                        // A record with no Photo array makes imageArr null; that
                        // NullPointerException is not a JSONException, so the outer catch hides
                        // the loader and stops the sync.
                        JSONArray imageArr=json.optJSONObject("json").optJSONArray("Photo");
                        int imgLen=imageArr.length();
                        Log.d("imgLen",""+imgLen);
                        for(int m=0;m<imgLen;m++)
                        {
                            imagePaths.add(imageArr.getString(m));
                        }

                        // The first photo path is sent inline with the material record as Base64.
                        // The remaining paths (index 1 and up) are sent afterwards by
                        // callUploadChallan, which is why count1 starts at 1 for each record.
                        json.optJSONObject("json").put("Photo",""+convertImage(imagePaths.get(0)));
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }else if(json.optString("type").equalsIgnoreCase("TestReport"))
                {
                    url="Post_SaveTestData";
                }else if(json.optString("type").equalsIgnoreCase("Sales"))
                {
                    url="Post_CustomerData";
                }

                Log.d("json.optString(\"type\")",""+json.optString("type"));
                Log.d("url",""+url);
                Log.d("json",""+json.toString());

                uploadMaterial(json,url);
            }else
            {
                // Bill phase: total now means the bill count and count1 the bill index, starting
                // at 0.
                total=billUploadArray.length();
                if(total>0)
                {
                    count1=0;
                    callUploadBill();
                }
            }

        }catch (Exception e)
        {
            hideLoader();
            Toast.makeText(act, "Error occured : "+e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Posts the inner json object of a queued record to Common.url plus uploadUrl. On a parsed
     * response it flags the record if accepted, then picks the next step: the challan photos of a
     * multi-photo material1 record, the next queued record, the bill phase or the end of the sync.
     * A network or parse failure hides the loader and stops the chain, and count keeps its value
     * until the next syncAllData resets it.
     */
    public void uploadMaterial(final JSONObject json, String uploadUrl)
    {

        // Checked for each request, so losing the network mid-sync ends the chain here with a
        // toast.
        if (new Common().isNetworkAvailable(act)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + uploadUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("response =", "" + response);
                                JSONObject resJo=new JSONObject(response.trim());
                                 // count advances before the status check, so a refused record
                                 // still moves the chain on.
                                 count++;
                                if(resJo.optString("StatusCode").equals("100"))
                                {

                                    // A material1 record with one photo has nothing left to send
                                    // and is flagged now; one with more photos is flagged in
                                    // uploadBillImage after its last photo.
                                    if(json.optString("type").equalsIgnoreCase("material1") && imagePaths.size()==1)
                                    {
                                        db=new DatabaseHelper(act);
                                        db.updateDataFlag(json.optString("id"),"1");
                                        db.close();
                                    }else if(!json.optString("type").equalsIgnoreCase("material1"))
                                    {
                                        db=new DatabaseHelper(act);
                                        db.updateDataFlag(json.optString("id"),"1");
                                        db.close();
                                    }

                                }else
                                {
                                    Toast.makeText(act, "Error : "+resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }

                                // For material1, Data.StockID is required to link the extra
                                // images. If Data is absent, obj is null, the next read throws,
                                // and the catch hides the loader and ends the sync.
                                JSONObject obj=resJo.optJSONObject("Data");

                                if(json.optString("type").equalsIgnoreCase("material1"))
                                {
                                    String stockId=obj.optString("StockID");

                                    if(imagePaths.size()>1)
                                    {
                                            Log.d("StockID",""+stockId);
                                            callUploadChallan(stockId,json.optString("id"));
                                    }else
                                    {
                                        // flagged above when the server accepted it
                                        if(count<total)
                                        {
                                            callUpload();
                                        }else
                                        {
                                            // End of the non-bill phase. Example: with 3 non-bill
                                            // records and 2 bills, responses raise count to 1, 2,
                                            // 3; at 3 the bill phase starts with total 2 and
                                            // count1 0.
                                            count=0;
                                            count1=0;
                                            total=billUploadArray.length();
                                            if(total>0)
                                            {
                                                callUploadBill();
                                            }else
                                            {
                                                hideLoader();
                                                // The sync's last message is the server's Message
                                                // from this final response.
                                                Toast.makeText(act, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }else
                                {
                                    // Only the status 100 path above flags the record, so a
                                    // refused one is sent again by the next sync.
                                    if(count<total)
                                    {
                                        callUpload();
                                    }else
                                    {
                                        count=0;
                                        count1=0;
                                        total=billUploadArray.length();
                                        if(total>0)
                                        {
                                            callUploadBill();
                                        }else
                                        {
                                            hideLoader();
                                            Toast.makeText(act, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }


                            } catch (Exception exception) {

                                Log.d("exception occured", "" + exception.toString());
                                exception.printStackTrace();
                                hideLoader();
                                Toast.makeText(act, "Error occured : "+exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("error:->", "error Occured" + error.getMessage());
                            try {
                                hideLoader();
                                Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException ne) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {

                @Override
                public byte[] getBody() throws AuthFailureError {

                    // Only the payload is sent; the wrapper's id and type stay on the device.
                    JSONObject jo=json.optJSONObject("json");
                    // getBytes uses the platform charset, which on Android is UTF-8, matching the
                    // declared content type.
                    return jo.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                hideLoader();
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one challan photo built by callUploadChallan to Post_SaveBillData. It then sends the
     * next photo, or flags transaction tid after the last one and resumes the non-bill chain with
     * the next record or the bill phase. Example with 3 photos: index 0 went with the record,
     * responses raise count1 from 1 to 2 and then to 3, and only at 3 can tid be flagged.
     */
    public void uploadBillImage(final JSONObject json, final String stockId, final String tid)
    {

        Log.d("inside","uploadBillImage");
        if (new Common().isNetworkAvailable(act)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Post_SaveBillData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("billimage response =", "" + response);
                                // count1 advances whether or not the server accepted the image, so
                                // a failed image is skipped in this sync and its record stays
                                // queued.
                                count1++;

                                JSONObject resJo=new JSONObject(response.trim());
                                if(resJo.optString("StatusCode").equals("100"))
                                {

                                        // The transaction tid is flagged as sent only when the
                                        // last image's response reports success and no earlier
                                        // image was refused.
                                        if(count1==imagePaths.size() && !imageRefused)
                                        {
                                            Log.d("inside","count1==");
                                            db=new DatabaseHelper(act);
                                            db.updateDataFlag(tid,"1");
                                            db.close();
                                        }


                                }else
                                {
                                    // Stays set until callUpload resets it for the next material1
                                    // record, so later successful photos cannot clear it.
                                    imageRefused=true;
                                    Toast.makeText(act, "Error : "+resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }

                                if(count1<imagePaths.size())
                                {
                                    Log.d("inside","count1 < imagePaths");
                                    callUploadChallan(stockId,tid);
                                }else
                                {
                                    // The material record already advanced count in
                                    // uploadMaterial, so this compares the index of the next
                                    // record.
                                    if(count<total)
                                    {
                                        Log.d("inside","count < total");
                                        callUpload();
                                    }else
                                    {

                                        Log.d("inside","else");
                                        count=0;
                                        count1=0;
                                        total=billUploadArray.length();
                                        if(total>0)
                                        {
                                            callUploadBill();
                                        }else
                                        {
                                            hideLoader();
                                            Toast.makeText(act, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }


                            } catch (Exception exception) {

                                Log.d("exception occured", "" + exception.toString());
                                exception.printStackTrace();
                                hideLoader();
                                Toast.makeText(act, "Error occured : "+exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("error:->", "error Occured" + error.getMessage());
                            try {
                                hideLoader();
                                Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException ne) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {

                @Override
                public byte[] getBody() throws AuthFailureError {

                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                hideLoader();
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one bill to Post_SaveBillData and flags it by its row id bid when accepted, then sends
     * the next bill until count1 reaches the bill count. The last response hides the loader and
     * shows the server's Message. A refused bill is skipped for this sync and its flag is left as
     * it was.
     */
    public void uploadBillDetails(final JSONObject json, final String bid)
    {
        if (new Common().isNetworkAvailable(act)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Post_SaveBillData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("response =", "" + response);
                                // Advanced whatever the status, so a refused bill does not block
                                // the bills after it.
                                count1++;

                                JSONObject resJo=new JSONObject(response.trim());
                                if(resJo.optString("StatusCode").equals("100"))
                                {
                                       db=new DatabaseHelper(act);
                                       db.updateDataFlag(bid,"1");
                                       db.close();

                                }
                                 if(count1<total)
                                {
                                    callUploadBill();
                                }else
                                {
                                    hideLoader();
                                    Toast.makeText(act, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception exception) {

                                Log.d("exception occured", "" + exception.toString());
                                exception.printStackTrace();
                                hideLoader();
                                Toast.makeText(act, "Error occured : "+exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("error:->", "error Occured" + error.getMessage());
                            try {
                                hideLoader();
                                Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException ne) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {

                @Override
                public byte[] getBody() throws AuthFailureError {

                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                hideLoader();
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the storage and camera permissions not yet granted and requests them in one system
     * dialog under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. If addPermission reports any of them as
     * needing explanation, an OK/Cancel dialog listing them comes first and the request waits for
     * OK.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions()
    {
        List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read or write External storage");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
        {
            permissionsNeeded.add("Camera");
        }

        // Nothing is asked when both permissions are already granted.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Explain which access is needed before asking
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                // Example: with both missing on first run, the message becomes "You need to grant
                // access to Read or write External storage, Camera".
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                // Returns so the request is made only from the OK button.
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Adds permission to the list when it is not granted. Returns false only when it is missing
     * and the platform advises no rationale, which happens before the first request and after a
     * permanent denial; granted permissions and those with a rationale return true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog and no permission is requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Both permissions start as granted, so one left out of the result arrays counts as granted;
     * each returned entry then overwrites its default. If storage or camera ends up denied, a
     * toast is shown and nothing else changes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for storage and camera
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                } else
                    Toast.makeText(act, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
            }
            break;
            default:
                // Results from other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
