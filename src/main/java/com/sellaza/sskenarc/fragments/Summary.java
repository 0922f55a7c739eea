/*
 * Shows one day's summary for a building as five tables (labour, machinery, stock, usage and
 * notes). The data comes from a POST to the Get_DailyData endpoint or, when the network is
 * unavailable, from the last response cached in DatabaseHelper. onCreateView binds the tables,
 * builds the request body from MaterialActivity's user, building and date, and then calls
 * getDailyData. A successful response is cached and handed to setData, which stores each JSON
 * array in a field and calls the matching show method; each show method reads only its own field,
 * so setData must assign the arrays first. Any table without data gets a single "No Enteries" row
 * from addNoDataRow.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.DatabaseHelper;
import com.sellaza.sskenarc.MaterialActivity;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class Summary extends Fragment {

    Activity act;
    Context ctx;
    DatabaseHelper db;
    /**
     * Every clearing loop below keeps each table's first child; rows are only added or removed
     * after it.
     */
    TableLayout labourTable,machineTable,materialTable,usageTable,notesTable;
    /**
     * setData sets these from the response's Data object, and the show methods read them.
     * watchmenArr has no table of its own and is shown as one extra labour row.
     */
    JSONArray laboursArr,machineArr,materialArr,usageArr,noteArr,watchmenArr;
    public Summary() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_summary, container, false);
        try {
            // act and ctx must be set before getDailyData, which uses them for the network check,
            // the loaders, the rows and the cache.
            act=getActivity();
            ctx=getContext();
            labourTable=v.findViewById(R.id.labourTable);
            machineTable=v.findViewById(R.id.machineTable);
            materialTable=v.findViewById(R.id.materialTable);
            usageTable=v.findViewById(R.id.usageTable);
            notesTable=v.findViewById(R.id.notesTable);
            JSONObject jo=new JSONObject();
            // userId and buildingId are read as static fields of MaterialActivity and sent as
            // strings; a null becomes "null" through the concatenation.
            jo.put("UserName",""+MaterialActivity.userId);
            jo.put("BuildingID",""+MaterialActivity.buildingId);
            // The cast requires the host activity to be a MaterialActivity. Otherwise the
            // exception is caught below, no request is made and the tables stay as inflated.
            jo.put("Date",((MaterialActivity) getActivity()).dateText);
            Log.d("json",""+jo.toString());
            getDailyData(jo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  v;
    }
    /**
     * Decides, per table, between real rows and the "No Enteries" row. A missing or empty Data
     * object, as when called with an empty JSONObject, gives all five tables the empty row.
     * Otherwise each array is handled on its own, so a null or empty array affects only its table.
     * Example: Data {"Labour":[],"Stock":[{...}]} gives labour, machine, usage and notes the empty
     * row and fills the stock table.
     */
    private void setData(JSONObject resJo) {
        try {
            JSONObject obj=resJo.optJSONObject("Data");
            if(obj==null){
                addNoDataRow(labourTable);
                addNoDataRow(machineTable);
                addNoDataRow(materialTable);
                addNoDataRow(usageTable);
                addNoDataRow(notesTable);
            }else if(obj.length()>0){
                 laboursArr=obj.optJSONArray("Labour");
                 machineArr=obj.optJSONArray("Machinary");
                 materialArr=obj.optJSONArray("Stock");
                 usageArr=obj.optJSONArray("Uses");
                 noteArr=obj.optJSONArray("Other");
                 // Only showLabours reads Watchmen, so it appears only when Labour has at least
                 // one entry.
                 watchmenArr=obj.optJSONArray("Watchmen");
                if (laboursArr == null) {
                    addNoDataRow(labourTable);
                } else if(laboursArr.length()>0) {
                    Log.d("inside if","aboursArr.length() > 0");
                    showLabours();
                }else{
                    addNoDataRow(labourTable);
                }

                if (machineArr == null) {
                    addNoDataRow(machineTable);
                } else if(machineArr.length()>0) {
                    Log.d("inside if","aboursArr.length() > 0");
                    showMachines();
                }else{
                    addNoDataRow(machineTable);
                }

                if (materialArr == null) {
                    addNoDataRow(materialTable);
                } else if(materialArr.length()>0) {
                    Log.d("inside if","aboursArr.length() > 0");
                    showMaterial();
                }else{
                    addNoDataRow(materialTable);
                }

                if (usageArr == null) {
                    addNoDataRow(usageTable);
                } else if(usageArr.length()>0) {
                    Log.d("inside if","aboursArr.length() > 0");
                    showUsage();
                }else{
                    addNoDataRow(usageTable);
                }

                if (noteArr == null) {
                    addNoDataRow(notesTable);
                } else if(noteArr.length()>0) {
                    Log.d("inside if","aboursArr.length() > 0");
                    showNotes();
                }else{
                    addNoDataRow(notesTable);
                }
            }else{
                addNoDataRow(labourTable);
                addNoDataRow(machineTable);
                addNoDataRow(materialTable);
                addNoDataRow(usageTable);
                addNoDataRow(notesTable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears every row after the first child, then adds one row whose single cell reads "No
     * Enteries". Calling it twice still leaves just one such row.
     */
    public void addNoDataRow(TableLayout table) {
        while (table.getChildCount() > 1) {
            table.removeView(table.getChildAt(table.getChildCount() - 1));
        }
        TableRow tr = new TableRow(act);
        // Width 0 with weight 1 lets the lone cell take the row's full width.
        TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
        tp.weight = 1f;
        MyTextView tv = new MyTextView(act);
        new Common().setTextView("No Enteries", tp, tv, ctx,0);
        tr.addView(tv);
        table.addView(tr);
    }

    /**
     * Rebuilds the labour table. It clears rows after the first child and adds one two-cell row
     * (ShortName, centred Qty) per element. It then adds a Watchmen row whose count is the length
     * of watchmenArr, not a value inside it. Example: Labour [{"ShortName":"Mason","Qty":"3"}] and
     * a Watchmen array of two objects give the rows Mason 3 and Watchmen 2.
     */
    public void showLabours(){
        try {
            Log.d("inside ", "showLabours");
            while (labourTable.getChildCount() > 1) {
                labourTable.removeView(labourTable.getChildAt(labourTable.getChildCount() - 1));
            }
            int len=laboursArr.length();
            TableLayout.LayoutParams tl=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT);
            for(int i=0;i<len;i++) {
                // optJSONObject returns null for a non-object element. The exception that follows
                // is caught below, which ends the loop and keeps the rows added so far.
                JSONObject jo = laboursArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                // The same params object goes to both cells; width 0 with weight 1 splits the row
                // equally between them.
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1f;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);

                new Common().setTextView(jo.optString("ShortName"), tp,tvName,ctx,0);
                new Common().setTextView(jo.optString("Qty"), tp,tvQty,ctx,0);
                tvQty.setGravity(Gravity.CENTER);
                tr.addView(tvName);
                tr.addView(tvQty);
                labourTable.addView(tr);
            }
            if(watchmenArr!=null&&watchmenArr.length()>0){
                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1f;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);

                new Common().setTextView("Watchmen", tp,tvName,ctx,0);
                new Common().setTextView(""+watchmenArr.length(), tp,tvQty,ctx,0);
                tvQty.setGravity(Gravity.CENTER);
                tr.addView(tvName);
                tr.addView(tvQty);
                labourTable.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same steps as showLabours, applied to machineArr and machineTable, without any extra row
     * after the loop.
     */
    public void showMachines(){
        try {
            Log.d("inside ", "showMachines");
            while (machineTable.getChildCount() > 1) {
                machineTable.removeView(machineTable.getChildAt(machineTable.getChildCount() - 1));
            }
            int len=machineArr.length();
            TableLayout.LayoutParams tl=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT);
            for(int i=0;i<len;i++) {
                JSONObject jo = machineArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1f;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);

                new Common().setTextView(jo.optString("ShortName"), tp,tvName,ctx,0);
                new Common().setTextView(jo.optString("Qty"), tp,tvQty,ctx,0);
                tvQty.setGravity(Gravity.CENTER);
                tr.addView(tvName);
                tr.addView(tvQty);
                machineTable.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Like showMachines but with a third centred cell filled from ShortName1. Each of the three
     * cells gets weight 1, so each takes a third of the row.
     */
    public void showMaterial(){
        try {
            Log.d("inside ", "showMaterial");
            while (materialTable.getChildCount() > 1) {
                materialTable.removeView(materialTable.getChildAt(materialTable.getChildCount() - 1));
            }
            int len=materialArr.length();
            TableLayout.LayoutParams tl=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT);
            for(int i=0;i<len;i++) {
                JSONObject jo = materialArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1f;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);
                MyTextView tvUnit = new MyTextView(ctx);

                new Common().setTextView(jo.optString("ShortName"), tp,tvName,ctx,0);
                new Common().setTextView(jo.optString("Qty"), tp,tvQty,ctx,0);
                new Common().setTextView(jo.optString("ShortName1"), tp,tvUnit,ctx,0);
                tvQty.setGravity(Gravity.CENTER);
                tvUnit.setGravity(Gravity.CENTER);
                tr.addView(tvName);
                tr.addView(tvQty);
                tr.addView(tvUnit);
                materialTable.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same steps as showMaterial, but reads usageArr into usageTable.
     */
    public void showUsage(){
        try {
            Log.d("inside ", "showUsage");
            while (usageTable.getChildCount() > 1) {
                usageTable.removeView(usageTable.getChildAt(usageTable.getChildCount() - 1));
            }
            int len=usageArr.length();
            TableLayout.LayoutParams tl=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT);
            for(int i=0;i<len;i++) {
                JSONObject jo = usageArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1f;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);
                MyTextView tvUnit = new MyTextView(ctx);

                new Common().setTextView(jo.optString("ShortName"), tp,tvName,ctx,0);
                new Common().setTextView(jo.optString("Qty"), tp,tvQty,ctx,0);
                new Common().setTextView(jo.optString("ShortName1"), tp,tvUnit,ctx,0);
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
    /**
     * Turns each note object into up to three label and value rows: Shuttering Work, Reinforcement
     * Work and Remarks. All three are added first, and any whose value text is empty is removed
     * afterwards, so an element with only Remarks set leaves one row. If every value of every
     * element is empty, the table ends with only its first child and no "No Enteries" row.
     */
    public void showNotes(){
        try {
            Log.d("inside ", "showUsage");
            while (notesTable.getChildCount() > 1) {
                notesTable.removeView(notesTable.getChildAt(notesTable.getChildCount() - 1));
            }
            int len = noteArr.length();
            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < len; i++) {
                JSONObject jo = noteArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                // Each field gets its own row so that row can be removed alone at the end of the
                // iteration.
                TableRow tr1 = new TableRow(ctx);
                TableRow tr2 = new TableRow(ctx);
                // One params object with weight 1 is shared by all six cells, so each label and
                // value pair splits its row in half.
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tr1.setLayoutParams(tl);
                tr2.setLayoutParams(tl);
                tp.weight = 1f;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);
                new Common().setTextView("Shuttering Work", tp, tvName, ctx,0);
                // optString gives "" for a missing key, and the emptiness check below relies on
                // that. A JSON null is shown as "" too, so that row is dropped.
                new Common().setTextView("" + (jo.isNull("ShutteringWork") ? "" : jo.optString("ShutteringWork")), tp, tvQty, ctx,0);
                tvQty.setGravity(Gravity.CENTER);
                tr.addView(tvName);
                tr.addView(tvQty);
                notesTable.addView(tr);

                MyTextView tvName1 = new MyTextView(ctx);
                MyTextView tvQty1 = new MyTextView(ctx);
                new Common().setTextView("Reinforcement Work", tp, tvName1, ctx,0);
                new Common().setTextView("" + (jo.isNull("ReinforcementWork") ? "" : jo.optString("ReinforcementWork")), tp, tvQty1, ctx,0);
                tvQty1.setGravity(Gravity.CENTER);
                tr1.addView(tvName1);
                tr1.addView(tvQty1);
                notesTable.addView(tr1);

                MyTextView tvName2 = new MyTextView(ctx);
                MyTextView tvQty2 = new MyTextView(ctx);
                new Common().setTextView("Remarks", tp, tvName2, ctx,0);
                new Common().setTextView("" + (jo.isNull("Remarks") ? "" : jo.optString("Remarks")), tp, tvQty2, ctx,0);
                tvQty2.setGravity(Gravity.CENTER);
                tr2.addView(tvName2);
                tr2.addView(tvQty2);
                notesTable.addView(tr2);

                // drop rows whose value came back empty
                if(tvQty.getText().toString().equals(""))
                    notesTable.removeView(tr);
                if(tvQty1.getText().toString().equals(""))
                    notesTable.removeView(tr1);
                if(tvQty2.getText().toString().equals(""))
                    notesTable.removeView(tr2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the summary for the given body. Online, it places a loader on each table, posts the
     * body as JSON and handles the answer asynchronously. Offline, it renders the first cached
     * summary row, if any, and shows a toast. On both paths setData fills the UI.
     */
    public void getDailyData(final JSONObject json) {
        if (new Common().isNetworkAvailable(act)) {
            // Loaders are added only on the online path. Whatever addLoader puts after a table's
            // first child is removed by the clearing loop of the show method or addNoDataRow that
            // setData later calls for every table.
            new Common().addLoader(ctx,labourTable);
            new Common().addLoader(ctx,machineTable);
            new Common().addLoader(ctx,materialTable);
            new Common().addLoader(ctx,usageTable);
            new Common().addLoader(ctx,notesTable);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url+"Get_DailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                             {
                                try {
                                     Log.d("summary response =", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    // Only StatusCode "100" counts as success. optString gives an
                                    // empty string when the key is missing, which falls to the
                                    // error branch.
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        db=new DatabaseHelper(ctx);
                                        // The old cache is deleted before the new response is
                                        // added, and the offline branch reads only the first row
                                        // that viewSummary returns.
                                        db.deleteSummary();
                                        db.addSummary(resJo.toString());
                                        db.close();
                                        // The response is cached before rendering, so a later
                                        // offline open shows this data even if rendering fails
                                        // here.
                                        setData(resJo);
                                    } else {
                                        // the tables' loaders give way to "No Enteries"
                                        setData(new JSONObject());
                                        Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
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
                    // A failed request leaves the tables without data, so setData with an empty
                    // object gives every table the "No Enteries" row before the toast.
                    Log.d("error:->", "error Occured" + error.getMessage());
                    try {
                       // ctx is null once the fragment has detached. This catch covers the toast
                       // failing in that case.
                       setData(new JSONObject());
                       Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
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
                    // The body is the JSONObject passed in, which onCreateView built with
                    // UserName, BuildingID and Date.
                    return json.toString().getBytes();
                }
            };

            // The request runs on the shared Volley queue; the listeners above run later, after
            // onCreateView has returned the view.
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                db=new DatabaseHelper(ctx);
                // Column 1 of the first row is parsed as a full response object, the same shape
                // addSummary was given. With no row, setData is not called and the tables keep
                // their inflated state.
                Cursor cr=db.viewSummary();
                if(cr.moveToNext()){
                    try {
                        // Stored text that does not parse is caught here, so the cursor and
                        // database are still closed.
                        setData(new JSONObject(cr.getString(1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cr.close();
                db.close();
                // The toast appears even when cached data was shown.
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
