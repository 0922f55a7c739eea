/*
 * Shows one table row per machine, each with a quantity field and plus/minus buttons, and sends
 * the entered quantities to the server. On creation, getMachineList posts the user, building and
 * date from the hosting MaterialActivity, caches the returned list through DatabaseHelper and
 * builds rows with showMachines. With no network it rebuilds the rows from that cache.
 * showMachines fills idArr and etArr together, so index j in both names the same machine, and
 * submit, clearData and setData all depend on that pairing.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hosting activity must be a MaterialActivity, because several methods cast it to read userId,
 * buildingId and dateText.
 */
public class Machinery extends Fragment {

    /**
     * machineArr holds the list from Get_MachinaryMaster or from the cache, idArr holds each row's
     * Id as a string in row order, and machineArr1 keeps the Machinary array from the last setData
     * call.
     */
    JSONArray machineArr, idArr,machineArr1;
    TableLayout machineTable;
    /**
     * Quantity fields in row order, at the same index as their id in idArr; showMachines rebuilds
     * both lists on every call.
     */
    ArrayList<MyEditText> etArr;
    Context ctx;
    Activity act;
    DatabaseHelper db;
    MyButton submit;
    /**
     * Animated image that showLoader shows during an upload and hideLoader hides again.
     */
    ImageView uploader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_machinery,container,false);
        act = getActivity();
        ctx = getContext();
        machineTable = v.findViewById(R.id.machineTable);
        submit = v.findViewById(R.id.submit);
        uploader = v.findViewById(R.id.uploader);

        // Glide only loads the GIF and its cross-fade here; showLoader and hideLoader switch its
        // visibility.
        Glide.with(ctx).load(R.drawable.upload).asGif().crossFade().into(uploader);

        // Builds the save body from the current rows and passes it to uploadMachine, which either
        // posts it or stores it offline.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONArray quantityArr = new JSONArray();
                    int ln = idArr.length();
                    // One entry per row, pairing idArr[j] with the raw text of etArr[j], so an
                    // empty field is sent as an empty Qty. Example: ids "4" and "7" with fields
                    // "2" and "" give [{Machinary:"4",Qty:"2"},{Machinary:"7",Qty:""}].
                    for (int j = 0; j < ln; j++){
                        JSONObject qJo = new JSONObject();
                        // The "" prefix makes every value a JSON string rather than a number.
                        qJo.put("Machinary",""+idArr.getString(j));
                        qJo.put("Qty",""+etArr.get(j).getText().toString());
                        quantityArr.put(qJo);
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("quantity",quantityArr);
                    // Watchmen is always an empty array in this body, and Type tags it as machine
                    // data.
                    obj.put("Watchmen",new JSONArray());
                    // The same three values that getMachineList sends, so the save targets the
                    // list that was loaded.
                    obj.put("UserName",""+((MaterialActivity)act).userId);
                    obj.put("BuildingID",""+((MaterialActivity)act).buildingId);
                    obj.put("Date",((MaterialActivity)getActivity()).dateText);
                    obj.put("Type","Machinary");
                    Log.d("json",""+obj.toString());
                    uploadMachine(obj);

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The load starts after the views are found, because its callbacks write rows into
        // machineTable.
        getMachineList();
        return v;
    }

    /**
     * Empties every quantity field but keeps the rows and ids, so a later submit sends an empty
     * Qty for each machine.
     */
    public void clearData(){
        try {
            int ln = etArr.size();
            for (int k = 0; k < ln; k++){
                etArr.get(k).setText("");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the machine list from the server when online, or from the local cache when offline,
     * and draws it with showMachines.
     */
    public void getMachineList(){
        try {
            if (new Common().isNetworkAvailable(act)) {

                // The loader added here is cleared by showMachines, which removes every row after
                // the header, or else removed on its own as the last row.
                new Common().addLoader(ctx, machineTable);

                final JSONObject jo = new JSONObject();
                jo.put("UserName", "" + ((MaterialActivity) act).userId);
                jo.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
                jo.put("Date", ((MaterialActivity) getActivity()).dateText);
                Log.d("json",""+jo.toString());
                // The body is jo serialised as JSON through the getBody override below; the other
                // two requests in this class post their body the same way.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_MachinaryMaster",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    Log.d("response =", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    // Only StatusCode "100" counts as success; any other value
                                    // shows the server's Message and removes the loader.
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        JSONObject obj = resJo.optJSONObject("Data");
                                        machineArr = obj.optJSONArray("Get_MachinaryMaster");

                                        // cache the list for offline use
                                        db = new DatabaseHelper(ctx);
                                        // Deleting before adding leaves exactly one cached list,
                                        // which the offline branch reads back as the first cursor
                                        // row.
                                        db.deleteMachines();
                                        db.addMachines(machineArr.toString());
                                        db.close();

                                        if (machineArr.length() > 0){
                                            Log.d("inside if","aboursArr.length() > 0");
                                            showMachines();
                                        }
                                        else {
                                            Log.d("inside else","aboursArr.length() > 0");
                                            // With no machines, showMachines is not called, so the
                                            // loader is still the last child and is removed
                                            // directly.
                                            machineTable.removeViewAt(machineTable.getChildCount() - 1);
                                            Toast.makeText(ctx, "No data.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        machineTable.removeViewAt(machineTable.getChildCount() - 1);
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
                            // On a network failure the loader row is removed the same way, leaving
                            // only the header.
                            machineTable.removeViewAt(machineTable.getChildCount() - 1);
                            Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            Log.d("error:->", "NullPointerException " + error.getMessage());
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return jo.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            } else {
                // offline: fall back to the cached list
                try {
                    db = new DatabaseHelper(act);
                    Cursor cr = db.viewMachines();
                    // Only the first cursor row is read, and column index 1 holds the JSON text
                    // stored by addMachines; an empty cache draws nothing.
                    if (cr.moveToNext()){
                        machineArr = new JSONArray(cr.getString(1));
                        showMachines();
                    }
                    cr.close();
                    db.close();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE stops the window from taking touches, so submit cannot be pressed again
     * while an upload runs; hideLoader clears it on both response and error paths.
     */
    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Rebuilds the table from machineArr: one row per entry with a name, an editable quantity and
     * plus/minus controls, and records each row's id and field.
     */
    public void showMachines(){
        try {
            Log.d("inside ", "showMachines");

            // Both lists start empty here so that their indices match the rows added below.
            idArr = new JSONArray();
            etArr = new ArrayList<>();
            // keep only the header row
            while (machineTable.getChildCount() > 1) {
                machineTable.removeView(machineTable.getChildAt(machineTable.getChildCount() - 1));
            }

            int len = machineArr.length();
            // Every row shares these parameters with a 10-pixel margin on each side.
            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            tl.setMargins(10, 10, 10, 10);

            for (int i = 0; i < len; i++) {

                JSONObject jo = machineArr.optJSONObject(i);
                Log.d("inside for",jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                // Widths are 0 so the weights split the row: the name (tp1, weight 2) takes half,
                // and the quantity field and plus/minus view (tp, weight 1 each) take a quarter
                // each.
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                TableRow.LayoutParams tp1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1;
                tp1.weight = 2;
                tp1.setMargins(0, 10, 0, 10);
                tp.setMargins(0, 10, 0, 10);

                MyTextView1 tvName = new MyTextView1(ctx);
                final MyEditText etQuantity = new MyEditText(ctx);
                View view = LayoutInflater.from(act).inflate(R.layout.plusminusrl, null);
                final MyTextView plus = view.findViewById(R.id.plus);
                final MyTextView minus = view.findViewById(R.id.minus);
                view.setLayoutParams(tp);

                // Adds one to the field. Example: "4" becomes "5", and an empty field becomes "1".
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String text = etQuantity.getText().toString();
                            // An empty field counts as 0. A number too large for an int leaves
                            // the field as it is.
                            int val = text.isEmpty() ? 0 : Integer.parseInt(text);
                            val++;
                            etQuantity.setText("" + val);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Subtracts one but never goes below 0: "3" becomes "2", "0" stays "0", and an
                // empty field is written back as "0".
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String text = etQuantity.getText().toString();
                            int val = text.isEmpty() ? 0 : Integer.parseInt(text);
                            if (val > 0){
                                val--;
                            }
                            etQuantity.setText("" + val);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Only the last field gets the Done action, so the keyboard closes there, while
                // the other fields keep their default action.
                if (i==len-1) {
                    etQuantity.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                new Common().setTextView1(jo.optString("ShortName"), tp1, tvName, ctx, 1);
                new Common().setEditText(tp, etQuantity, ctx);

                // Prefills the quantity from the list entry and puts the cursor at the end, so
                // typing appends to the shown value.
                etQuantity.setText(jo.optString("Qty"));
                etQuantity.setSelection(etQuantity.getText().length());

                // The id is stored as a string, and setData reads it back with getInt, which
                // parses it.
                idArr.put(jo.optString("Id"));
                etArr.add(etQuantity);
                tr.addView(tvName);
                tr.addView(etQuantity);
                tr.addView(view);
                machineTable.addView(tr);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the save body when online and shows the blocking loader until a reply or error
     * arrives; offline it stores the body locally instead.
     */
    public void uploadMachine(final JSONObject json){
        if (new Common().isNetworkAvailable(act)) {

            showLoader();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Post_SaveDailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                // On success the list is reloaded through getMachineList, so the
                                // rows show the quantities the server now holds.
                                if (resJo.optString("StatusCode").equals("100")) {
                                    getMachineList();
                                    Toast.makeText(ctx, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(ctx,"Error : "+resJo.optString("Message"),Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Log.d("exception occured",""+e.toString());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error:->", "error Occured" + error.getMessage());
                    try {
                        hideLoader();
                        Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Log.d("error:->", "NullPointerException " + error.getMessage());
                    }
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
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
                // Stored with the type "material" together with the full JSON body, so it can be
                // sent later unchanged.
                db.addTrasactions(json.toString(), "material");
                db.close();
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts json to Get_DailyData and, on StatusCode "100", passes the whole response to setData;
     * it shows no loader, and offline it only shows a toast and stores nothing.
     */
    public void getDailyData(final JSONObject json){
        if (new Common().isNetworkAvailable(act)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_DailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                Log.d("summary response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    setData(resJo);
                                }
                                else {
                                    Toast.makeText(ctx,"Error : "+resJo.optString("Message"),Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Log.d("exception occured",""+e.toString());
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
                public byte[] getBody() throws com.android.volley.AuthFailureError {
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
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes saved quantities into the rows whose id matches. Example: idArr ["4","7"] and
     * Machinary [{Id:7,Qty:"3"}] set etArr[1] to "3" and leave row 0 unchanged; entries with no
     * matching row are skipped.
     */
    public void setData(JSONObject resJo){
        try {
            JSONObject obj = resJo.optJSONObject("Data");
            if (obj != null && obj.length() > 0){
                machineArr1 = obj.optJSONArray("Machinary");
                if (machineArr1 != null && machineArr1.length() > 0){
                    int count = machineArr1.length();
                    int idCount = idArr.length();
                    // fill each matching row's quantity by machine id
                    for (int i = 0; i < count; i++){
                        // Each entry has its own try, so one bad entry skips only itself and the
                        // rest still apply.
                        try {

                            JSONObject machine = machineArr1.optJSONObject(i);
                            for (int j = 0; j < idCount; j++){
                                try {
                                    // Ids are compared as ints, and break stops at the first
                                    // matching row, so a repeated id in idArr updates only its
                                    // first row.
                                    if (idArr.getInt(j) == machine.getInt("Id")){
                                        etArr.get(j).setText(machine.optString("Qty"));
                                        break;
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
