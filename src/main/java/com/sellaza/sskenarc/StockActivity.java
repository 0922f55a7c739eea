/*
 * Loads stock on demand with no local cache: onCreate reads the building from the intent and the
 * first stored user, then getStock posts user, building and today's date to Get_MaterialMaster.
 * The progress bar is shown while the request is out and hidden by both listeners. A success
 * response builds a fresh StockAdapter from the materials array; any other status, a parse failure
 * or a network error leaves the list as it was. Offline, only a toast is shown.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.sskenarc.adapters.StockAdapter;
import com.sellaza.sskenarc.pojo.StockPojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stock of one building: every material of Get_MaterialMaster as a card listing its sub-materials
 * with the quantity in stock (StockAdapter).
 */
public class StockActivity extends AppCompatActivity {
    /**
     * The activity itself, used by the anonymous listeners as the Context for toasts and the
     * adapter.
     */
    Activity act;
    RecyclerView stockList;
    ProgressBar progressBar;
    /**
     * Both start empty; buildingId is overwritten from the intent and userId from the first stored
     * user.
     */
    String userId = "", buildingId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        try {
            act = this;
            // If the extra is absent this is null, and the request body then carries the text
            // "null".
            buildingId = getIntent().getStringExtra("buildingId");
            getSupportActionBar().setTitle(getIntent().getStringExtra("building"));

            stockList = findViewById(R.id.stockList);
            progressBar = findViewById(R.id.progressBar);
            stockList.setLayoutManager(new LinearLayoutManager(act));

            DatabaseHelper db = new DatabaseHelper(act);
            Cursor cs = db.viewUser();
            // Only the first stored user is read; column 0 is taken as its id.
            if (cs.moveToNext()) {
                userId = cs.getString(0);
            }
            cs.close();
            db.close();

            // Called last, because the request body is built from userId and buildingId at the
            // time of the call.
            getStock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStock() {
        if (new Common().isNetworkAvailable(act)) {
            try {
                final JSONObject jo = new JSONObject();
                jo.put("UserName", "" + userId);
                jo.put("BuildingID", "" + buildingId);
                // Today's date as Common formats it, so the server answers with the stock for this
                // day.
                jo.put("Date", new Common().getDate());
                Log.d("json", "" + jo.toString());
                // Shown before queueing; each listener hides it, so every finished request clears
                // it.
                progressBar.setVisibility(View.VISIBLE);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_MaterialMaster",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Hidden first, so the bar goes away even if parsing below
                                    // throws.
                                    progressBar.setVisibility(View.GONE);
                                    Log.d("response =", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    // Only status "100" counts as success; any other status shows
                                    // the server's Message and keeps the existing list.
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        // If "Data" or the array is missing, this or
                                        // materials.length() throws and the catch only logs it.
                                        JSONArray materials = resJo.optJSONObject("Data").optJSONArray("Get_MaterialMaster");
                                        ArrayList<StockPojo> list = new ArrayList<>();
                                        int len = materials.length();
                                        // Each material gets its position plus one as its id, so
                                        // the first card is "1"; SubMaterial is passed on as the
                                        // raw JSON array.
                                        for (int i = 0; i < len; i++) {
                                            JSONObject mJo = materials.optJSONObject(i);
                                            // materials carry no id, so the card shows its serial number
                                            list.add(new StockPojo("" + (i + 1), mJo.optString("Material"),
                                                    mJo.optJSONArray("SubMaterial"), mJo.optString("UOM")));
                                        }
                                        // A new adapter per response replaces the whole list
                                        // rather than updating the old one.
                                        stockList.setAdapter(new StockAdapter(act, list));
                                    } else {
                                        Toast.makeText(act, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.d("exception occured", "" + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("error:->", "error Occured" + error.getMessage());
                                try {
                                    // Hidden here too, so a failed request does not leave the bar
                                    // spinning.
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e) {
                                    Log.d("error:->", "NullPointerException " + error.getMessage());
                                }
                            }
                        }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Sends the JSON built above as the raw POST body; jo is final so this
                        // anonymous class can capture it.
                        return jo.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // Queued on the shared application-wide queue; the listeners above run later, when
                // the answer or error arrives.
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
