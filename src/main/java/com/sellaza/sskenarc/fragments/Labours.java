/*
 * Shows a table of labour categories, each with an editable quantity, plus a watchmen count for
 * the user, building and date held by MaterialActivity, and posts the entries back to the server.
 * onCreateView calls getLabourList, which fetches the labour and watchmen lists over Volley (or
 * reads the cached copy when offline), stores them locally and calls showLabours to build the
 * rows. showLabours fills the index-aligned idArr/etArr pair and the widArr/wQtyArr pair, which
 * the submit handler, openWModal and setData all read afterwards, so it has to run before any of
 * them can produce data. uploadLabours either posts the collected JSON or, when offline, saves it
 * as a pending transaction.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * The whole fragment is limited to API level 23 and above by this annotation.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class Labours extends Fragment {
    /**
     * laboursArr and watchmenArr hold the server or cached lists; idArr and widArr hold their IDs
     * by position; wQtyArr holds one {Labour, Qty "1"} entry per selected watchman; laboursArr1
     * holds the last list passed to setData.
     */
    JSONArray laboursArr,laboursArr1, watchmenArr,idArr,widArr,wQtyArr;
    /**
     * Child 0 of this table is kept when showLabours rebuilds it; each labour row and the watchmen
     * row are appended after it.
     */
    TableLayout labourTable;
    MyButton submit;
    DatabaseHelper db;
    /**
     * Points at the watchmen row's quantity field once showLabours has built it; openWModal writes
     * the selected count here.
     */
    MyEditText watchmen;
    /**
     * Rebuilt on each openWModal call, with one checkbox per watchmenArr entry in the same order,
     * so index m maps to widArr index m.
     */
    ArrayList<CheckBox> chkArr;
    /**
     * Holds the quantity fields of the labour rows only, in the same order as idArr, so index k of
     * both refers to the same labour.
     */
    ArrayList<MyEditText> etArr;
    Context ctx;
    Activity act;
    ImageView uploader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up before getLabourList runs, because the request callbacks and
        // showLabours add rows to labourTable and toggle uploader.
        View v=inflater.inflate(R.layout.fragment_labours,container,false);
        act=getActivity();
        ctx=getContext();
        labourTable=v.findViewById(R.id.labourTable);
        submit=v.findViewById(R.id.submit);
        uploader=v.findViewById(R.id.uploader);
        // The upload GIF is loaded once here; showLoader and hideLoader only switch its
        // visibility.
        Glide.with(ctx).load(R.drawable.upload).asGif().crossFade().into(uploader);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If showLabours never ran, idArr is null, the loop throws, the catch swallows it
                // and nothing is sent.
                try {
                        JSONArray quantityArr=new JSONArray();
                        // Builds one {Labour, Qty} entry per labour by pairing idArr[k] with
                        // etArr[k]; an empty field is sent as an empty Qty string.
                        for(int k=0;k< idArr.length();k++){
                            JSONObject qJo=new JSONObject();
                            qJo.put("Labour", ""+ idArr.optString(k));
                            qJo.put("Qty",""+ etArr.get(k).getText().toString());
                            quantityArr.put(qJo);
                        }
                        JSONObject obj=new JSONObject();
                        obj.put("quantity",quantityArr);
                        // wQtyArr comes either from the server's Qty flags in showLabours or from
                        // the last Select press in openWModal, whichever happened last.
                        obj.put("Watchmen",wQtyArr);
                        obj.put("UserName",""+((MaterialActivity) act).userId);
                        obj.put("BuildingID",""+((MaterialActivity) act).buildingId);
                        obj.put("Date",((MaterialActivity) getActivity()).dateText);
                        // Type "Labour" tells the Post_SaveDailyData endpoint which kind of daily
                        // data this body carries.
                        obj.put("Type","Labour");
                        Log.d("json",""+obj.toString());
                        uploadLabours(obj);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        getLabourList();
        return v;
    }

    /**
     * Blanks every labour quantity; the watchmen count and wQtyArr are left unchanged. The plus
     * and minus handlers treat the blanked fields as 0.
     */
    public void clearData() {
        try{
            for(int k=0;k<etArr.size();k++){
                etArr.get(k).setText("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Online, posts UserName, BuildingID and Date to Get_LabourMaster and handles the reply on the
     * Volley callback; offline, rebuilds from the database copy that an earlier successful call
     * wrote.
     */
    public void getLabourList() {
        try {
            if (new Common().isNetworkAvailable(act)) {
                // A loader row is appended to the table while the request runs; every reply path
                // either removes it or replaces the table contents through showLabours.
                new Common().addLoader(ctx, labourTable);
                JSONObject jo = new JSONObject();
                jo.put("UserName", "" + ((MaterialActivity) act).userId);
                jo.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
                jo.put("Date", ((MaterialActivity) getActivity()).dateText);
                Log.d("json", "" + jo.toString());
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_LabourMaster",
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.d("response =", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());
                                    // Only status "100" counts as success; any other code is
                                    // treated as a failure and shows the server's Message.
                                    if (resJo.optString("StatusCode").equals("100")) {
                                        JSONObject obj = resJo.optJSONObject("Data");
                                        laboursArr = obj.optJSONArray("Get_LabourMaster");
                                        watchmenArr = obj.optJSONArray("Get_WatchmenMaster");
                                        db = new DatabaseHelper(ctx);
                                        // The old cached lists are deleted before the new ones are
                                        // added, so the offline branch reads back only the latest
                                        // pair.
                                        db.deleteLabours();
                                        db.addLabours(laboursArr.toString(), watchmenArr.toString());
                                        db.close();
                                        // An empty labour list skips showLabours, which means the
                                        // watchmen row is not shown either, even when watchmenArr
                                        // has entries.
                                        if(laboursArr.length()>0) {
                                            Log.d("inside if","aboursArr.length() > 0");
                                            showLabours();
                                        }
                                        else {
                                            Log.d("inside else","aboursArr.length() > 0");
                                            // the loader added by getLabourList is the last row
                                            labourTable.removeViewAt(labourTable.getChildCount() - 1);
                                            Toast.makeText(ctx,"No data.",Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Same loader removal as the empty-list case, since no
                                        // rows were built on this path.
                                        labourTable.removeViewAt(labourTable.getChildCount() - 1);
                                        Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.d("exception occured", "" + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("error:->", "error Occured" + error.getMessage());
                                try {
                                    // removeViewAt needs the loader row to still be present; the
                                    // NullPointerException catch covers the case where labourTable
                                    // or ctx is null, for example after the view is gone.
                                    labourTable.removeViewAt(labourTable.getChildCount() - 1);
                                    Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e) {
                                    Log.d("error:->", "NullPointerException " + error.getMessage());
                                }
                            }
                        }) {

                    @Override
                    public String getBodyContentType() {
                        // The request body is the raw JSON text of jo rather than form parameters,
                        // so both the content type and getBody are overridden.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return jo.toString().getBytes();
                    }
                };
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            }
            else {
                // offline: fall back to the lists cached in the local database
                try {
                    db = new DatabaseHelper(ctx);
                    // Column 1 of the first row holds the labour list and column 2 the watchmen
                    // list, in the order addLabours was given them; an empty table leaves the
                    // screen unchanged.
                    Cursor cs = db.viewLabours();
                    if (cs.moveToNext()) {
                        laboursArr = new JSONArray(cs.getString(1));
                        watchmenArr = new JSONArray(cs.getString(2));
                        showLabours();
                    }
                    cs.close();
                    db.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Clears the table back to its first child and builds len + 1 rows from laboursArr and
     * watchmenArr, resetting idArr, widArr and etArr so their indexes match the new rows.
     */
    public void showLabours() {
        try {
            Log.d("inside ","showLabours");
            idArr=new JSONArray();
            widArr=new JSONArray();
            etArr=new ArrayList<MyEditText>();
            // Removes every child after index 0, which also takes off the loader row that
            // getLabourList appended.
            while (labourTable.getChildCount() > 1)
                labourTable.removeView(labourTable.getChildAt(labourTable.getChildCount() - 1));
            final int len = laboursArr.length();
            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            tl.setMargins(10, 10, 10, 10);
            // one row per labour, plus a final row for the watchmen count
            for (int i = 0; i <= len; i++) {
                // At i == len this is past the end, so optJSONObject returns null; jo is only read
                // in the i < len branch.
                JSONObject jo = laboursArr.optJSONObject(i);
                TableRow tr = new TableRow(ctx);
                // In each row the name takes weight 2 and the quantity field and plus/minus
                // control take weight 1 each, with width 0 so the weights split the row.
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                TableRow.LayoutParams tp1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp1.weight=2;
                tp.weight=1;
                tp1.setMargins(0,10,0,10);
                tp.setMargins(0,10,0,10);
                final MyTextView1 tvName = new MyTextView1(ctx);
                final MyEditText etQuantity = new MyEditText(ctx);
                // The plus/minus control is inflated fresh for every row, so each row's listeners
                // capture that row's own etQuantity.
                View view = LayoutInflater.from(act).inflate(R.layout.plusminusrl, null);
                MyTextView plus = view.findViewById(R.id.plus);
                MyTextView minus = view.findViewById(R.id.minus);
                view.setLayoutParams(tp);

                if (i < len) {
                    new Common().setTextView1(jo.optString("ShortName") + " : ", tp1, tvName, ctx, 1);
                    new Common().setEditText(tp,etQuantity, ctx);
                    etQuantity.setText(jo.optString("Qty"));
                    // The ID and the field are added together, which keeps idArr[k] and etArr[k]
                    // aligned for the submit loop.
                    idArr.put(jo.optString("ID"));
                    etArr.add(etQuantity);
                    // Only the last labour field gets the Done keyboard action; the watchmen field
                    // is disabled, so there is nothing further to move to.
                    if(i==len-1)
                        etQuantity.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // An empty field, as clearData leaves it, counts as 0; a number
                                // too large for an int leaves the field as it is.
                                String text = etQuantity.getText().toString();
                                // Example: "3" becomes "4", an empty field becomes "1", and "abc"
                                // throws, so the text stays as it is.
                                int val = text.isEmpty() ? 0 : Integer.parseInt(text);
                                val = val + 1;
                                etQuantity.setText("" + val);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    minus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                String text = etQuantity.getText().toString();
                                // The count stops at 0: "0" stays "0", "2" becomes "1", and an
                                // empty field becomes "0".
                                int val = text.isEmpty() ? 0 : Integer.parseInt(text);
                                if (val > 0) {
                                    val = val - 1;
                                }
                                etQuantity.setText("" + val);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


                } else if (i == len) {
                    // The watchmen row is not typed into; the label, field, plus and minus all
                    // open the selection dialog instead.
                    new Common().setTextView1("Watchmen : ", tp1, tvName, ctx, 1);
                    new Common().setEditText(tp,etQuantity, ctx);
                    // A fixed resource id makes this field findable by R.id.watchmenedittext.
                    etQuantity.setId(R.id.watchmenedittext);
                    watchmen=etQuantity;
                    int wLen = watchmenArr.length();
                    int wQty = 0;
                    tvName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                openWModal();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    etQuantity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                openWModal();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                openWModal();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    minus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                openWModal();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    // wQtyArr is rebuilt from the server flags, so submitting without opening the
                    // dialog sends the watchmen whose Qty was "1". Example: Qty "1","0","1" gives
                    // a count of 2 and two entries.
                    wQtyArr=new JSONArray();
                    for(int j=0;j<wLen;j++){
                        try{
                            JSONObject wjo=watchmenArr.optJSONObject(j);
                            // Each watchman's ID is added at position j whether selected or not,
                            // so widArr[j] matches watchmenArr[j] and the dialog's checkbox j.
                            widArr.put(wjo.optString("ID"));
                            if(wjo.optString("Qty").equals("1")) {
                                wQty++;
                                JSONObject chkJo = new JSONObject();
                                chkJo.put("Labour", "" + widArr.optString(j));
                                chkJo.put("Qty", "1");
                                wQtyArr.put(chkJo);
                            }
                        }catch ( Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    etQuantity.setText(""+wQty);
                    // Disabling the field means the count only changes through openWModal's Select
                    // button.
                    etQuantity.setEnabled(false);
                    }
                // The cursor is moved to the end of whatever text the row received.
                etQuantity.setSelection(etQuantity.getText().length());
                tr.addView(tvName);
                tr.addView(etQuantity);
                tr.addView(view);
                labourTable.addView(tr);
                }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with one checkbox per watchman; pressing Select rebuilds wQtyArr from the
     * ticked boxes and writes their count into the watchmen field.
     */
    public void openWModal(){
        try{
            AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(ctx);
            View promptsView = LayoutInflater.from(ctx).inflate(R.layout.select_watchmen, null);
            LinearLayout chkboxLayout=promptsView.findViewById(R.id.chkboxLayout);
            MyButton btnSelect=promptsView.findViewById(R.id.save);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setTitle("Select WatchMen");
            final AlertDialog a=alertDialogBuilder.create();
            a.setCancelable(true);
            int wLen = watchmenArr.length();
            chkArr=new ArrayList<CheckBox>();
            for(int j=0;j<wLen;j++){
                try{
                    JSONObject wjo=watchmenArr.optJSONObject(j);
                    CheckBox chk=new CheckBox(ctx);
                    chk.setText(wjo.optString("ShortName"));
                    // Initial ticks come from each watchman's Qty in watchmenArr, not from
                    // wQtyArr, so a selection made earlier in the dialog is not shown when it is
                    // reopened.
                    if(wjo.optString("Qty").equals("1")) {
                        chk.setChecked(true);
                    }
                    chkboxLayout.addView(chk);
                    chkArr.add(chk);
                }catch ( Exception ex){
                    ex.printStackTrace();
                }
            }

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int qty=0;
                        // wQtyArr is replaced only when Select is pressed; closing the dialog any
                        // other way keeps the previous selection.
                        wQtyArr=new JSONArray();
                        for(int m=0;m<chkArr.size();m++){
                            try{
                                JSONObject chkJo=new JSONObject();
                                Log.d("chkArr(m).isChecked()",""+chkArr.get(m).isChecked());
                                if(chkArr.get(m).isChecked()) {
                                    qty++;
                                    // widArr index m is used because checkbox m was created from
                                    // watchmenArr[m]. Example: boxes 0 and 2 ticked give qty 2 and
                                    // two entries carrying widArr[0] and widArr[2].
                                    chkJo.put("Labour", "" + widArr.optString(m));
                                    chkJo.put("Qty","1");
                                    wQtyArr.put(chkJo);
                                }

                            }catch ( Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        Log.d("wQtyArr ",""+wQtyArr.toString());
                        watchmen.setText(""+qty);
                        a.cancel();
                    }catch ( Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            a.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets a text view's id to i + 1, its text, size and white colour, and picks the small-button
     * background for type 1 or the text background for any other type.
     */
    private void setPlus(int i, MyTextView tv,String val,int type) {
        tv.setId(i+1);
        tv.setText(val);
        tv.setTextSize(18);
        tv.setTextColor(ctx.getResources().getColor(R.color.white));
        if(type==1){
            tv.setBackground(ctx.getResources().getDrawable(R.drawable.smallbutton));
        }
        else {
            tv.setBackground(ctx.getResources().getDrawable(R.drawable.textback));
        }
    }

    /**
     * Online, posts json to Post_SaveDailyData with the screen blocked until a reply arrives;
     * offline, stores the same JSON in the database and tells the user there is no connection.
     */
    public void uploadLabours(final JSONObject json){
        if(new Common().isNetworkAvailable(act)){
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url+"Post_SaveDailyData",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // hideLoader is called first so the window becomes touchable again
                                // even if the reply fails to parse.
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")){
                                    // After a successful save the list is fetched again, so the
                                    // fields show the server's values and not what was typed.
                                    getLabourList();
                                    Toast.makeText(ctx, "" + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Log.d("exception occured",""+e.toString());
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("error:->","error Occured"+error.getMessage());
                            try{
                                // The failure path also clears the touch block; without this the
                                // window would stay untouchable.
                                hideLoader();
                                Toast.makeText(ctx,"Network error.",Toast.LENGTH_SHORT).show();
                            }catch(NullPointerException  e){
                                Log.d("error:->","NullPointerException "+ error.getMessage());
                            }
                        }
                    }){
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return json.toString().getBytes();
                }

            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        }
        else {
            try{
                // queued for MainActivity.syncAllData
                db = new DatabaseHelper(ctx);
                // The body is stored under the type "material" even though its own Type field says
                // "Labour".
                db.addTrasactions(json.toString(), "material");
                db.close();
                Toast.makeText(ctx,"No internet connection.",Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE stops every touch on the activity window until hideLoader clears it,
        // which prevents a second submit while one is in flight.
        act.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Copies each Qty from resJo's Data.Labour list into the field whose idArr entry equals that
     * labour's Id. It relies on showLabours having filled idArr and etArr; otherwise the outer
     * catch ends it.
     */
    public void setData(JSONObject resJo){
        try {
            JSONObject obj=resJo.optJSONObject("Data");
            if(obj!=null&&obj.length()>0){
                laboursArr1=obj.optJSONArray("Labour");
                if(laboursArr1!=null&&laboursArr1.length()>0){
                    int len=laboursArr1.length();
                    int idLen=idArr.length();
                    for(int i=0;i<len;i++){
                        try{
                            JSONObject labour=laboursArr1.optJSONObject(i);
                            for(int k=0;k<idLen;k++){
                                try {
                                    // IDs are compared as ints, so a non-numeric ID throws, is
                                    // caught, and that index is skipped. The break stops at the
                                    // first match, so one entry updates at most one field.
                                    if(idArr.getInt(k)==labour.getInt("Id")){
                                        etArr.get(k).setText(labour.optString("Qty"));
                                        break;
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
