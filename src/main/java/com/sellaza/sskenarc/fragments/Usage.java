/*
 * Records material usage for a building on a date, taken from the host MaterialActivity, and shows
 * that day's usage in a table. On creation the fragment loads the material list from
 * Get_MaterialMaster, or from the local cache when offline. The material picker then fills
 * matrialIDArr, and submit reads it to build a Post_SaveDailyData payload; offline, the payload is
 * stored as a local transaction instead. After a successful material load or upload, callData
 * fetches Get_DailyData, and setData and showUsage redraw usageTable. The host activity must be a
 * MaterialActivity, because every request casts to it for user, building and date.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.DatabaseHelper;
import com.sellaza.sskenarc.MaterialActivity;
import com.sellaza.sskenarc.MyButton;
import com.sellaza.sskenarc.MyEditText;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.MyTextView1;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Usage extends Fragment {
    /**
     * Set in onCreateView and reused by the network callbacks and helpers, which run after
     * creation.
     */
    Activity act;
    Context ctx;
    DatabaseHelper db;
    /**
     * quant1's text is copied into quant2 and quant3 on every change, so code only needs to write
     * quant1.
     */
    MyTextView1 material, quant1, quant2, quant3;
    MyTextView time;
    MyEditText openBal, quantity, closebal, usedfor, stage, approvedby, remarks;
    MyButton submit;
    /**
     * materialNames is the full list from the server or cache and stays null until
     * getMaterialNames sets it. matrialIDArr holds the picked material IDs; it is recreated on
     * each picker click and set to null by clearData, and submit treats null or empty as no
     * selection.
     */
    JSONArray materialNames, matrialIDArr;

    ImageView uploader, clock;
    TableLayout usageTable;

    /**
     * The "Uses" array from the latest daily-data response, set by setData and read by showUsage.
     */
    JSONArray usageArr;

    /**
     * Binds the views, wires every listener, then sets the default time and starts the material
     * load. The whole body is in one try, so a failure part-way still returns the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_usage, container, false);
        try {
            act = getActivity();
            ctx = getContext();
            material = v.findViewById(R.id.material);
            openBal = v.findViewById(R.id.openBal);
            quantity = v.findViewById(R.id.quantity);
            closebal = v.findViewById(R.id.closebal);
            usedfor = v.findViewById(R.id.usedfor);
            stage = v.findViewById(R.id.stage);
            approvedby = v.findViewById(R.id.approvedby);
            remarks = v.findViewById(R.id.remarks);
            time = v.findViewById(R.id.time);
            submit = v.findViewById(R.id.submit);
            clock = v.findViewById(R.id.clock);
            quant1 = v.findViewById(R.id.quant1);
            quant2 = v.findViewById(R.id.quant2);
            quant3 = v.findViewById(R.id.quant3);
            usageTable = v.findViewById(R.id.usageTable);
            uploader = v.findViewById(R.id.uploader);
            // Plays the animated upload image in the uploader view; showLoader and hideLoader only
            // toggle its visibility.
            Glide.with(ctx).load(R.drawable.upload).asGif().crossFade().into(uploader);

            clock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTime();
                }
            });

            // While remarks has focus, ancestors are told not to intercept touches, so the field
            // can scroll its own text instead of the enclosing layout. A scroll action hands
            // interception back. Returning false leaves normal EditText handling in place.
            remarks.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (remarks.hasFocus()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_SCROLL:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                return true;
                        }
                    }
                    return false;
                }
            });

            quantity.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Recomputes the closing balance only when quantity changes, not when openBal
                // changes.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Both fields must be non-empty. For example, opening 50 and quantity 12
                        // gives closebal "38". Non-numeric text makes parseInt throw, the catch
                        // logs it, and closebal keeps its previous value.
                        if (!openBal.getText().toString().equals("") && !quantity.getText().toString().equals(""))
                            closebal.setText("" + (Integer.parseInt(openBal.getText().toString()) - Integer.parseInt(quantity.getText().toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Offers only materials that have at least one SubMaterial entry. Their IDs go into a
            // fresh matrialIDArr through Common.setMaterial, which also receives the material,
            // quant1 and openBal views.
            material.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A new empty array on each click drops any earlier selection, so submit
                        // sees no material until the picker adds one.
                        matrialIDArr = new JSONArray();
                        JSONArray matNames = new JSONArray();
                        int mLen = materialNames.length();
                        for (int k = 0; k < mLen; k++) {
                            JSONObject mJo = materialNames.optJSONObject(k);
                            if (mJo.optJSONArray("SubMaterial").length() > 0) {
                                matNames.put(mJo);
                            }
                        }
                        new Common().setMaterial(ctx, material, quant1, matNames, matrialIDArr, openBal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            quant1.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Keeps the two extra quantity labels identical to quant1, including when
                // clearData empties it.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    quant2.setText(quant1.getText().toString());
                    quant3.setText(quant1.getText().toString());
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If all four required fields are empty, all of them are flagged at once.
                    // Otherwise the material selection is checked first, then each field in order,
                    // and only the first empty field is flagged and focused. Remarks and the
                    // balances are not checked.
                    if (quantity.getText().toString().equals("") && usedfor.getText().toString().equals("") &&
                            stage.getText().toString().equals("") && approvedby.getText().toString().equals("")) {
                        quantity.setError("Field is required");
                        usedfor.setError("Field is required");
                        stage.setError("Field is required");
                        approvedby.setError("Field is required");
                    } else if (matrialIDArr == null || matrialIDArr.length() < 1) {
                        Toast.makeText(ctx, "Select material", Toast.LENGTH_SHORT).show();
                    } else if (quantity.getText().toString().equals("")) {
                        quantity.setError("Field is required");
                        quantity.requestFocus();
                    } else if (usedfor.getText().toString().equals("")) {
                        usedfor.setError("Field is required");
                        usedfor.requestFocus();
                    } else if (stage.getText().toString().equals("")) {
                        stage.setError("Field is required");
                        stage.requestFocus();
                    } else if (approvedby.getText().toString().equals("")) {
                        approvedby.setError("Field is required");
                        approvedby.requestFocus();
                    } else {
                        try {
                            // quantity and Watchmen are sent as empty arrays. User, building and
                            // date come from the host MaterialActivity, and Type marks the record
                            // as usage.
                            JSONArray quantityArr = new JSONArray();
                            JSONObject obj = new JSONObject();
                            obj.put("Qty", quantity.getText().toString());
                            obj.put("UsedFor", "" + usedfor.getText().toString());
                            obj.put("Stage", "" + stage.getText().toString());
                            obj.put("Time", "" + time.getText().toString());
                            obj.put("Approver", "" + approvedby.getText().toString());
                            // Only the first selected material ID is sent, even if matrialIDArr
                            // holds more.
                            obj.put("Material", "" + matrialIDArr.getString(0));
                            obj.put("quantity", quantityArr);
                            obj.put("Watchmen", new JSONArray());
                            obj.put("UserName", "" + ((MaterialActivity) act).userId);
                            obj.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
                            obj.put("Date", "" + ((MaterialActivity) getActivity()).dateText);
                            obj.put("Type", "Usage");
                            Log.d("json", "" + obj.toString());
                            // uploadUsage decides between sending now and queuing locally, so this
                            // path works offline too.
                            uploadUsage(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            setDefaultTime();
            getMaterialNames();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return v;
    }


    /**
     * Resets every input to its empty state after a successful upload, the chosen material
     * included.
     */
    public void clearData() {
        setDefaultTime();
        quantity.setText("");
        openBal.setText("");
        closebal.setText("");
        usedfor.setText("");
        stage.setText("");
        approvedby.setText("");
        remarks.setText("");
        quant1.setText("");
        quant2.setText("");
        quant3.setText("");
        material.setText("Select Material");
        matrialIDArr = null;
    }

    /**
     * Opens a 24-hour time picker that starts at the current time and writes the chosen time into
     * the time label.
     */
    private void setTime() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // zero-padded like the "HH:mm" format used by setDefaultTime, for example "09:05"
                time.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
            }
        }, hour, minute, true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }


    /**
     * Fills the time label with the current time, for example "14:07". It runs at creation and
     * again from clearData after each upload.
     */
    public void setDefaultTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        time.setText(sdf.format(c.getTime()));
    }

    /**
     * Online, this posts user, building and date to Get_MaterialMaster. On success it replaces the
     * cached material list and then loads the day's usage. Offline, it only reads materialNames
     * from the cache and does not load the usage table.
     */
    public void getMaterialNames() {

        try {
            if (new Common().isNetworkAvailable(getActivity())) {
                JSONObject jo = new JSONObject();
                jo.put("UserName", "" + ((MaterialActivity) act).userId);
                jo.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
                jo.put("Date", ((MaterialActivity) getActivity()).dateText);

                Log.d("json", "" + jo.toString());
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_MaterialMaster",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.d("getSupplierNames res", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    // "100" is the only status treated as success. Any other
                                    // status shows the server's Message and leaves materialNames
                                    // and the cache untouched.
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        JSONObject obj = resJo.optJSONObject("Data");
                                        materialNames = obj.optJSONArray("Get_MaterialMaster");
                                        db = new DatabaseHelper(ctx);
                                        // Deletes before adding, so the cache holds only the
                                        // latest list and the offline read of the first row gets
                                        // it.
                                        db.deleteMaterials();
                                        db.addMaterials(materialNames.toString());
                                        db.close();
                                    } else {
                                        Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs whether or not the status was "100", so the usage table
                                    // loads even when the material list failed.
                                    callData();

                                } catch (Exception e) {
                                    Log.d("exception occured", "" + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error:->", "error Occured" + error.getMessage());
                        try {
                            // getContext() returns null once the fragment is detached, which is
                            // why this Toast is wrapped for NullPointerException.
                            Toast.makeText(getContext(), "Network error.", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Log.d("error:->", "NullPointerException " + error.getMessage());
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // The request body is the JSON text of jo, not form parameters.
                        return jo.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                VolleySingleton.getInstance(getActivity()).addRequestQueue(stringRequest);
            } else {

                try {
                    db = new DatabaseHelper(ctx);
                    Cursor cs = db.viewMaterials();
                    // Only the first cached row is read, and column 1 is taken to hold the JSON
                    // text.
                    if (cs.getCount() > 0 && cs.moveToNext()) {
                        try {
                            materialNames = new JSONArray(cs.getString(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cs.close();
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the same user, building and date request that getMaterialNames sends and passes it to
     * getDailyData. It runs after the material load and after each successful upload to refresh
     * the table.
     */
    private void callData() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("UserName", "" + ((MaterialActivity) act).userId);
            jo.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
            jo.put("Date", ((MaterialActivity) getActivity()).dateText);
            Log.d("json", "" + jo.toString());
            getDailyData(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, this blocks touches with showLoader and posts the payload. Success clears the form
     * and refreshes the table, and any failure only shows a Toast. Offline, the JSON is saved as a
     * "material" transaction and the form is not cleared.
     */
    public void uploadUsage(final JSONObject json) {
        if (new Common().isNetworkAvailable(act)) {
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Post_SaveDailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Hiding the loader first restores touch input even if parsing the
                                // response throws.
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    // The form is cleared before the refresh, so the new request
                                    // cannot pick up stale input.
                                    clearData();
                                    callData();
                                    Toast.makeText(ctx, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("exception occured", "" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error:->", "error Occured" + error.getMessage());
                    try {
                        // Also needed on the error path; otherwise the window would stay
                        // untouchable after a failed request.
                        hideLoader();
                        Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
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
                // queued for MainActivity.syncAllData
                db = new DatabaseHelper(ctx);
                db.addTrasactions(json.toString(), "material");
                db.close();
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches until hideLoader clears
     * it, which stops double submits.
     */
    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    /**
     * Online, this posts to Get_DailyData after Common.addLoader puts a loader in the table. On
     * status "100" the response is cached and drawn. Offline, it redraws from the cached summary's
     * first row, column 1, and does nothing if the cache is empty.
     */
    public void getDailyData(final JSONObject json) {

        if (new Common().isNetworkAvailable(act)) {
            new Common().addLoader(ctx, usageTable);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_DailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("summary response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    // The whole response object is cached, not just Data, so the
                                    // offline path can pass it to setData unchanged.
                                    db = new DatabaseHelper(ctx);
                                    db.deleteSummary();
                                    db.addSummary(resJo.toString());
                                    db.close();
                                    setData(resJo);
                                } else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("exception occured", "" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error:->", "error Occured" + error.getMessage());
                    try {
                        Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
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
                db = new DatabaseHelper(ctx);
                Cursor cr = db.viewSummary();
                if (cr.moveToNext()) {
                    try {
                        setData(new JSONObject(cr.getString(1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cr.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Draws the usage rows only when the response has a non-empty Data object holding a non-empty
     * Uses array. Every other shape adds a no-data row instead; for example, {"Data":{"Uses":[]}}
     * falls into the empty-array branch.
     */
    private void setData(JSONObject resJo) {
        try {
            JSONObject obj = resJo.optJSONObject("Data");
            if (obj == null) {
                new Common().addNoDataRow(usageTable, ctx);
            } else {
                if (obj.length() > 0) {
                    usageArr = obj.optJSONArray("Uses");
                    if (usageArr == null) {
                        new Common().addNoDataRow(usageTable, ctx);
                    } else if (usageArr.length() > 0) {
                        Log.d("inside if", "aboursArr.length() > 0");
                        showUsage();
                    } else {
                        new Common().addNoDataRow(usageTable, ctx);
                    }
                } else {
                    new Common().addNoDataRow(usageTable, ctx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds usageTable from usageArr. The first child is kept and every later row is removed
     * before new rows are added, so three entries leave four children. Each row shows ShortName,
     * Qty and ShortName1, and optString gives "" for any missing key.
     */
    public void showUsage() {
        try {
            Log.d("inside ", "showUsage");
            // Removing from the end until one child is left clears rows from an earlier refresh,
            // so repeated calls don't stack duplicate rows.
            while (usageTable.getChildCount() > 1) {
                usageTable.removeView(usageTable.getChildAt(usageTable.getChildCount() - 1));
            }
            int len = usageArr.length();
            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < len; i++) {
                JSONObject jo = usageArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                // Width 0 with weight 1 on each of the three cells splits the row width equally
                // among them.
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);
                MyTextView tvUnit = new MyTextView(ctx);
                new Common().setTextView(jo.optString("ShortName"), tp, tvName, ctx, 0);
                new Common().setTextView(jo.optString("Qty"), tp, tvQty, ctx, 0);
                new Common().setTextView(jo.optString("ShortName1"), tp, tvUnit, ctx, 0);
                // Only the quantity and unit columns are centred; the name column keeps its
                // default gravity.
                tvQty.setGravity(Gravity.CENTER);
                tvUnit.setGravity(Gravity.CENTER);

                tr.addView(tvName);
                tr.addView(tvQty);
                tr.addView(tvUnit);
                usageTable.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
