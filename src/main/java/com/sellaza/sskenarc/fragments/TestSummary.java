/*
 * Lists test records for one building in a RecyclerView, fetched by a POST to Get_TestData.
 * onCreateView reads the building from the fragment arguments and the user from the first row of
 * the local user table, builds a date-range body and calls getData. On a "100" status, the
 * Data.Get_TestData array is stored in the test field, and setData appends one TestSummaryPojo per
 * element to the list given to the adapter. Other outcomes only show a toast.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.DatabaseHelper;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.VolleySingleton;
import com.sellaza.sskenarc.adapters.TestCaseAdapter;
import com.sellaza.sskenarc.pojo.TestSummaryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestSummary extends Fragment {

    Activity act;
    Context ctx;
    DatabaseHelper db;
    TestCaseAdapter adapter;
    ProgressBar pb;
    List<TestSummaryPojo> mlist;
    RecyclerView recyclerView;
    /**
     * Both default to empty strings, so with no stored user the request sends an empty UserName.
     */
    String userId ="",buildingId="";
    JSONArray test;
    public TestSummary() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_summary, container, false);
        try {
            ctx=getContext();
            act=getActivity();
            // getArguments is null when the fragment was created without a bundle. The exception
            // is then caught and the view is returned without any request.
            buildingId=getArguments().getString("buildingId");

            recyclerView= v.findViewById(R.id.summarylist);
            pb=v.findViewById(R.id.pb);

             mlist= new ArrayList<>();
             // mlist is passed to the adapter here; setData later adds to this same list and calls
             // notifyDataSetChanged.
             adapter=new TestCaseAdapter(act,mlist);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
             recyclerView.setAdapter(adapter);
             recyclerView.setLayoutManager(new LinearLayoutManager(act));
            db=new DatabaseHelper(act);
            Cursor cs=db.viewUser();
            // Only the first user row is read, and only its column 0.
            if (cs.getCount() >0 && cs.moveToNext()){
                userId=cs.getString(0);
            }
            cs.close();
            db.close();
            JSONObject obj=new JSONObject();
            obj.put("UserName",""+userId);
            obj.put("BuildingID",""+buildingId);
            // The window runs from a fixed first day to today, so a report saved today is listed.
            obj.put("From","2018-09-15");
            obj.put("To",new Common().getDate());
            getData(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public void getData(final JSONObject json) {
        if (new Common().isNetworkAvailable(act)) {
            // Both the response and error listeners hide the bar again before doing anything else.
            pb.setVisibility(View.VISIBLE);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url+"Get_TestData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            {
                                try {
                                    pb.setVisibility(View.GONE);
                                    Log.d("summary response =", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        // A missing Data object makes obj null. The exception is
                                        // caught below with the bar already hidden and no toast
                                        // shown.
                                        JSONObject obj=resJo.optJSONObject("Data");
                                         test=obj.optJSONArray("Get_TestData");
                                         setData();
                                    } else {
                                        Toast.makeText(act, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    Log.d("exception occured", "" + e.toString());
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error:->", "error Occured" + error.getMessage());
                    try {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Log.d("error:->", "NullPointerException " + error.getMessage());
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // as we are passing data in the request body, application/json must be used
                    return "application/json; charset=utf-8";
                }
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return json.toString().getBytes();
                }
            };

            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            // Offline there is no cached fallback; the list stays empty and only the toast is
            // shown.
            try {
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends, without clearing, one TestSummaryPojo per element of test, passing the fields in
     * the order the constructor takes them, then notifies the adapter once. A null or empty array
     * gives the "No records found." toast instead. Example: an array of three objects adds three
     * items.
     */
    public void setData(){
        try {
            Log.d("inside ", "showData");
        if(test!=null) {
                int len = test.length();
                if(len>0) {
                    for (int i = 0; i < len; i++) {
                        // A non-object element yields null here. The exception that follows is
                        // caught, so items added before it stay in mlist but the adapter is not
                        // notified.
                        JSONObject jo = test.optJSONObject(i);
                        mlist.add(new TestSummaryPojo(jo.optString("TestID"), jo.optString("Date"), jo.optString("Result"), jo.optString("TestCase"),
                                jo.optString("LabName"), jo.optString("TesterName"), jo.optString("ContactNo"), jo.optString("TestCaseImage"), jo.optString("Type")));
                        Log.d("inside for", jo.optString("test"));
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(ctx,"No records found.",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(ctx,"No records found.",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
