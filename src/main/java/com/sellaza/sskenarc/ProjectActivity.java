/*
 * Runs in one order: onCreate builds the adapter over mlist, reads the stored user id, then calls
 * getProjects. Online, getProjects posts the user name and, on a success status, overwrites the
 * cached array before setData shows it. Offline, it shows the cached array instead. Both paths end
 * in setData, which refills the list object the adapter already holds.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.sskenarc.adapters.RAdapter;
import com.sellaza.sskenarc.pojo.ProjectPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen after login: lists the stored user's buildings from Get_BuildingMaster as cards, and
 * a card opens MainActivity. The last list received is cached in the projects table and shown
 * when there is no connection.
 */
public class ProjectActivity extends AppCompatActivity {

    /**
     * The activity itself, kept for the anonymous Volley listeners, which need a Context for
     * toasts and the database.
     */
    Activity act;
    DatabaseHelper db;
    RecyclerView recyclerView;
    RAdapter adapter;
    /**
     * The adapter keeps this exact list object, so setData clears and refills it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    List<ProjectPojo> mlist;
    /**
     * Stays empty when no user row is stored, and the request then carries an empty UserName.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        try {
            act = this;
            recyclerView = findViewById(R.id.projectlist);
            mlist = new ArrayList<>();
            adapter = new RAdapter(act, mlist);
            recyclerView.setLayoutManager(new LinearLayoutManager(act));
            recyclerView.setAdapter(adapter);

            db = new DatabaseHelper(act);
            Cursor cs = db.viewUser();
            // Only the first stored user is read; column 0 is taken as its id.
            if (cs.getCount() > 0 && cs.moveToNext()) {
                userId = cs.getString(0);
            }
            cs.close();
            db.close();

            // Called after userId is set, because the request body is built from userId at that
            // moment.
            getProjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getProjects() {
        try {
            if (new Common().isNetworkAvailable(act)) {
                final JSONObject jo = new JSONObject();
                // "" + userId writes the text "null" if the column held null, rather than failing.
                jo.put("UserName", "" + userId);
                Log.d("json", "" + jo.toString());

                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_BuildingMaster",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.d("getProjects res", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    // Only status "100" counts as success; any other status shows
                                    // the server's Message and leaves the current cards unchanged.
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        // If "Data" is missing, optJSONObject gives null and the
                                        // call throws; the catch below only logs it and nothing is
                                        // cached.
                                        JSONArray projects = resJo.optJSONObject("Data").optJSONArray("Get_BuildingMaster");

                                        db = new DatabaseHelper(act);
                                        // Deleting before adding leaves a single cached row
                                        // holding the whole array as text, which the offline
                                        // branch reads back.
                                        db.deleteProjects();
                                        db.addProjects(projects.toString());
                                        db.close();

                                        // Shown only after the cache is written, so a later
                                        // offline start sees the same list.
                                        setData(projects);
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
                                    // The toast is guarded so that a NullPointerException here is
                                    // only logged.
                                    Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e) {
                                    Log.d("error:->", "NullPointerException " + error.getMessage());
                                }
                            }
                        }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Sends the JSON built above as the raw POST body instead of form fields;
                        // jo is final so this anonymous class can capture it.
                        return jo.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // Queued on the shared application-wide queue; the listeners above run later, when
                // the response or error arrives.
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            } else {
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
                db = new DatabaseHelper(act);
                Cursor cs = db.viewProjects();
                // Only the first cached row is used, and column 1 is parsed as the array text;
                // with no cached row the list stays empty.
                if (cs.getCount() > 0 && cs.moveToNext()) {
                    setData(new JSONArray(cs.getString(1)));
                }
                cs.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cards with one per building, numbered from 1.
     */
    public void setData(JSONArray projects) {
        try {
            // Cleared first so each call replaces the cards; a null array leaves the list empty.
            mlist.clear();
            if (projects != null) {
                for (int i = 0; i < projects.length(); i++) {
                    JSONObject jo = projects.optJSONObject(i);
                    // The serial number is the position plus one, so the third building shows "3";
                    // a missing key becomes "" through optString.
                    mlist.add(new ProjectPojo(jo.optString("Building"), jo.optString("Project"), jo.optString("Company"),
                            jo.optString("BuildingID"), "" + (i + 1)));
                }
            }
            // One notify after all rows are added, so the RecyclerView redraws once.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
