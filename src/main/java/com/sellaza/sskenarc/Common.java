/*
 * Shared helpers for the app's screens: date formatting, a connectivity check, styling of table
 * cells and input fields, and a material picker. setMaterial builds a dialog of material tiles
 * three to a row, each made by setList. A tile whose SubMaterial array has one entry writes that
 * entry into the caller's views at once, while one with several entries opens chooseSubMaterial's
 * radio list. Both paths append the chosen id to the caller's JSONArray and may fill an
 * opening-balance field. The dialog field is shared: setMaterial stores the tile dialog there, and
 * chooseSubMaterial overwrites it with its own dialog, which its OK button then dismisses.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance state is dialog; url and imageUrl are static and shared by every instance.
 */
public class Common {
    // The system properties sskenarc.url and sskenarc.imageUrl point the app at another server,
    // such as the stand-in of stubs/ on this machine.
    public static String url=System.getProperty("sskenarc.url","http://materials.example/api/MaterialMng/");
    /**
     * setList concatenates this base directly with each tile's Icon path, with no separator added
     * between them.
     */
    public static String imageUrl=System.getProperty("sskenarc.imageUrl","http://materials.example");
    /**
     * Holds the dialog most recently built by setMaterial or chooseSubMaterial. The sub-material
     * OK button dismisses whatever this holds when it is clicked, which is the sub-material dialog
     * because chooseSubMaterial assigns it just before showing.
     */
    AlertDialog dialog;
    /**
     * Parses date with initDateFormat and renders it again with endDateFormat, both in the default
     * locale and time zone, so going from "dd/MM/yyyy" to "yyyy-MM-dd" reorders the fields. A
     * parse or pattern failure is printed and null is returned, so callers must handle null.
     */
    public static String formatDate(String date,String initDateFormat,String endDateFormat){

        String parsedDate=null;
        try{
            Date  initDate = new SimpleDateFormat(initDateFormat).parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);
            parsedDate = formatter.format(initDate);

        }catch(Exception e){
            e.printStackTrace();
        }
        return parsedDate;}
    /**
     * Returns true only when there is an active network and it is connected; with no active
     * network the info is null and the result is false.
     */
    public boolean isNetworkAvailable(Activity ac) {
        ConnectivityManager cm = (ConnectivityManager) ac
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Returns today's date in the device's default time zone, zero-padded as year-month-day.
     */
    public String getDate(){
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        return DATE_FORMAT.format(new Date());
    }
    /**
     * Appends one bordered row holding an animated loader GIF at 30x30 px with weight 1. Removing
     * it is left to the caller; for example, addNoDataRow clears every row after the first.
     */
    public void addLoader(Context ctx,TableLayout table){
        TableRow tr = new TableRow(ctx);
        tr.setBackground(ctx.getResources().getDrawable(R.drawable.border));

        ImageView im = new ImageView(ctx);
        TableRow.LayoutParams tp = new TableRow.LayoutParams(30,30);
        tp.weight = 1;
        tp.setMargins(8,8,8,8);
        im.setLayoutParams(tp);
        Glide.with(ctx).load(R.drawable.loader).asGif().into(im);
        tr.addView(im);
        table.addView(tr);
    }
    /**
     * Styles a table cell with black, centred text and 10 px padding. It adds the bordered
     * background only when type is 0; any other type keeps the view's existing background.
     */
    public void setTextView(String val, TableRow.LayoutParams tp, MyTextView tv, Context ctx, int type){
        tv.setText(val);
        tv.setTextColor(ctx.getResources().getColor(R.color.black));
        if(type==0){
            tv.setBackground(ctx.getResources().getDrawable(R.drawable.border));
        }
        tv.setPadding(10,10,10,10);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tp);
    }
    /**
     * Same styling as setTextView, but it never sets a background, so type has no effect here.
     */
    public void setTextView2(String val, TableRow.LayoutParams tp, MyTextView tv, Context ctx, int type){
        tv.setText(val);
        tv.setTextColor(ctx.getResources().getColor(R.color.black));
        tv.setPadding(10,10,10,10);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tp);
    }
    /**
     * Variant for MyTextView1 that uses the border1 drawable when type is 0 and leaves the gravity
     * as it was.
     */
    public void setTextView1(String val, TableRow.LayoutParams tp, MyTextView1 tv, Context ctx, int type){
        tv.setText(val);
        tv.setTextColor(ctx.getResources().getColor(R.color.black));
        if(type==0){
            tv.setBackground(ctx.getResources().getDrawable(R.drawable.border1));
        }
        tv.setPadding(10,10,10,10);

        tv.setLayoutParams(tp);
    }
    /**
     * Prepares a numeric cell editor with its text preset to "0", so an untouched cell reads as
     * zero rather than empty.
     */
    public void setEditText(TableRow.LayoutParams tp, EditText et, Context ctx){
        et.setLayoutParams(tp);
        et.setText("0");
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setTextColor(ctx.getResources().getColor(R.color.black));
        et.setBackground(ctx.getResources().getDrawable(R.drawable.textback1));
        et.setGravity(Gravity.CENTER);
        et.setPadding(10,10,10,10);
    }
    /**
     * RelativeLayout version of setTextView with wider right and vertical padding. It also writes
     * margins into tp itself, so a params object shared with other views passes those margins on
     * to them.
     */
    public void setTextViewRl(String val, RelativeLayout.LayoutParams tp, MyTextView tv, Context ctx, int type){
        tv.setText(val);
        tv.setTextColor(ctx.getResources().getColor(R.color.black));
        if(type==0){
            tv.setBackground(ctx.getResources().getDrawable(R.drawable.border));
        }
        tv.setPadding(5,10,10,10);
        tp.setMargins(10,5,10,0);
        tv.setLayoutParams(tp);
    }
    /**
     * Numeric editor for a RelativeLayout; unlike setEditText it leaves the existing text
     * unchanged. The margins are set on tp after it is attached, and the view keeps a reference to
     * that same object.
     */
    public void setEditTextRl(RelativeLayout.LayoutParams tp, MyEditText et, Context ctx){
        et.setLayoutParams(tp);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setTextColor(ctx.getResources().getColor(R.color.black));

        et.setPadding(20,10,10,10);
        tp.setMargins(10,10,10,0);
        et.setBackground(ctx.getResources().getDrawable(R.drawable.textback));
    }
    /**
     * Removes every row except the first and then appends one bordered "No Enteries" cell. With
     * five rows, the loop removes from the end until only the first remains, so it runs four
     * times.
     */
    public void addNoDataRow(TableLayout table,Context ctx){
        while(table.getChildCount()>1){
             table.removeView(table.getChildAt(table.getChildCount()-1));
        }
        TableRow tr = new TableRow(ctx);
        TableRow.LayoutParams tp = new TableRow.LayoutParams(0,LayoutParams.MATCH_PARENT);
        tp.weight = 1;
        MyTextView tv = new MyTextView(ctx);
        setTextView("No Enteries",tp,tv,ctx,0);
        tr.addView(tv);
        table.addView(tr);
    }
    /**
     * Builds and shows the material picker. material and quant receive the chosen sub-material
     * name and the UOM, and openBal, which may be null, receives its Qty. matrialIDArr gets the
     * chosen id appended, so each pick adds one more element. A null or empty ja shows a toast and
     * then the empty dialog; a JSONException while reading ja stops before show().
     */
    public void setMaterial(Context ctx,MyTextView1 material,MyTextView1 quant,JSONArray ja,JSONArray matrialIDArr,MyEditText openBal) {
        try {
            Log.d("inside ", "material");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
            LayoutInflater li = LayoutInflater.from(ctx);

            View promptsView = li.inflate(R.layout.select_material, null);

            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setTitle("Select Material");

            // The dialog is stored before any tiles are built, so each tile's listener receives
            // this dialog to dismiss.
            dialog = alertDialogBuilder.create();
            dialog.setCancelable(true);

            TableLayout matTable = promptsView.findViewById(R.id.matTable);
            if(ja!=null&&ja.length()>0) {
                Log.d("ja.length() = ",""+ja.length());
                int len = ja.length();
                // three material tiles per table row
                for(int i = 0;i<len;i+=3) {
                    TableRow tr = new TableRow(ctx);
                    // A single params object is shared by every tile in the row, so the weight and
                    // margins set next apply to all of them.
                    TableRow.LayoutParams tp = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    // Rows before the last give their tiles weight 1, and the final row keeps
                    // weight 0. With 7 materials, rows start at 0, 3 and 6: 3<7 and 6<7 give
                    // weight 1, while 9<7 fails. With 6 materials the row at 3 tests 6<6, which is
                    // false, so even a full last row gets weight 0.
                    if(i+3<len) {
                        tp.weight = 1;
                    }
                    tp.setMargins(10, 10, 10, 10);
                    if (i < len) {
                        JSONObject jo = ja.getJSONObject(i);
                        setList(ctx, i, tr, tp, jo, material, quant, dialog,matrialIDArr,openBal);
                    }
                    if(i+1<len) {
                        JSONObject jo = ja.getJSONObject(i + 1);
                        setList(ctx, i+1, tr, tp, jo, material, quant, dialog,matrialIDArr,openBal);
                    }
                    if(i+2<len) {
                        JSONObject jo = ja.getJSONObject(i + 2);
                        setList(ctx, i+2, tr, tp, jo, material, quant, dialog,matrialIDArr,openBal);
                    }
                    matTable.addView(tr);
                }
            }else{
                Toast.makeText(ctx, "Materials not found.Please connect to internet.", Toast.LENGTH_SHORT).show();
            }
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one tile, an icon above the name of material jo, and adds it to tr. The icon loads
     * from imageUrl plus the Icon path, with the mat drawable as placeholder and error image, or
     * uses the mat drawable alone when Icon is empty. The click action depends on the length of
     * the SubMaterial array; an empty array leaves the tile without a listener. Any exception,
     * including one from a missing SubMaterial array, is printed, and the tile is then not added
     * to the row.
     */
    public void setList(Context ctx,int i,TableRow tr, TableRow.LayoutParams tp, JSONObject jo,MyTextView1 material,MyTextView1 quant, AlertDialog ad, JSONArray matrialIDArr, MyEditText openBal){
        try {
            RelativeLayout rl1 =new RelativeLayout(ctx);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                rl1.setElevation((float)5.0);
            }
            rl1.setBackground(ctx.getResources().getDrawable(R.drawable.rlback));
            rl1.setLayoutParams(tp);
            ImageView im = new ImageView(ctx);
            if(!jo.optString("Icon").equals("")) {
                Picasso.with(ctx).load(imageUrl+jo.optString("Icon")).placeholder(R.drawable.mat).error(R.drawable.mat).into(im);
            }else{
                Picasso.with(ctx).load(R.drawable.mat).into(im);
            }
            // Gives the icon a non-zero id because RelativeLayout treats an anchor of 0 as no
            // rule, and the label's BELOW rule needs a real anchor. Index 0 becomes 1 and index 2
            // becomes 20; the id only has to be distinct within one tile.
            if(i==0){
                im.setId(i+1);
            }else {
                im.setId(i * 10);
            }
            MyTextView tv = new MyTextView(ctx);
            tv.setText(jo.getString("Material"));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ctx.getResources().getColor(R.color.black));
            final JSONArray subMatArr = jo.optJSONArray("SubMaterial");
            // With exactly one sub-material, a tap writes its name, the UOM and its Qty (into
            // openBal when given), appends its id and closes the picker.
            if(subMatArr.length()==1){
                rl1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            material.setText(subMatArr.optJSONObject(0).optString("SubMaterial"));
                            quant.setText(jo.optString("UOM"));
                            if(openBal!=null) {
                                openBal.setText(subMatArr.optJSONObject(0).optString("Qty"));
                            }
                            matrialIDArr.put(subMatArr.optJSONObject(0).optString("id"));
                            ad.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else if(subMatArr.length()>1){
                rl1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ad.dismiss();
                            quant.setText(jo.optString("UOM"));
                            chooseSubMaterial(ctx,material,subMatArr,matrialIDArr,openBal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The icon is a 64 dp square converted through dpToPx, the label is placed below it by
            // id, and both are centred horizontally.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(64,ctx), dpToPx(64,ctx));
            final RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.BELOW, im.getId());
            params.setMargins(5, 5, 5, 5);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL );
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL );
            im.setLayoutParams(params);
            tv.setLayoutParams(params1);
            rl1.addView(im);
            rl1.addView(tv);
            tr.addView(rl1);
        }catch(Exception e1){
            e1.printStackTrace();
        }
    }
    /**
     * Builds a tile with the same layout as setList, but with the fixed mat image and the
     * addmaterials string as its label. No click listener is set on it.
     */
    public void setOtherList(Context ctx,int i,TableRow tr, TableRow.LayoutParams tp,MyTextView1 material,MyTextView1 quant, AlertDialog ad, JSONArray matrialIDArr){
        try {
            RelativeLayout rl1 =new RelativeLayout(ctx);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                rl1.setElevation((float)5.0);
            }
            rl1.setBackground(ctx.getResources().getDrawable(R.drawable.rlback));
            rl1.setLayoutParams(tp);
            ImageView im = new ImageView(ctx);
            im.setImageDrawable(ctx.getResources().getDrawable(R.drawable.mat));
            if(i==0){
                im.setId(i+1);
            }else {
                im.setId(i * 10);
            }
            MyTextView tv = new MyTextView(ctx);
            tv.setText(ctx.getResources().getString(R.string.addmaterials));
            tv.setTextColor(ctx.getResources().getColor(R.color.black));
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(64,ctx), dpToPx(64,ctx));
            final RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.BELOW, im.getId());
            params.setMargins(5, 5, 5, 5);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL );
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL );
            im.setLayoutParams(params);
            tv.setLayoutParams(params1);
            rl1.addView(im);
            rl1.addView(tv);
            tr.addView(rl1);
        }catch(Exception e1){
            e1.printStackTrace();
        }
    }
    /**
     * Shows a radio list of the given sub-materials. rbList, idList and qtyList are filled in
     * step, so index m refers to the same entry in all three; an entry that is not a JSON object
     * is skipped in all three at once, which keeps them aligned. On OK, the checked button's text
     * goes to material, its id is appended to matrialIDArr, and its Qty goes to openBal when
     * openBal is given.
     */
    public void chooseSubMaterial(Context ctx, MyTextView1 material, JSONArray materials,JSONArray matrialIDArr, MyEditText openBal){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater li = LayoutInflater.from(ctx);
        final View promptsView = li.inflate(R.layout.select_submaterial, null);
        final ArrayList<RadioButton> rbList = new ArrayList<>();
        final ArrayList<String> idList = new ArrayList<>();
        final ArrayList<String> qtyList = new ArrayList<>();
        final RadioGroup rg = promptsView.findViewById(R.id.rg);
        Button ok = promptsView.findViewById(R.id.ok);
        RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(5, 5, 5, 5);
        int mt = materials.length();
        for (int i = 0; i < mt; i++) {
            try {
                JSONObject names = materials.getJSONObject(i);
                final RadioButton rb = new RadioButton(ctx);
                rb.setText(names.optString("SubMaterial"));
                rb.setPadding(5, 5, 5, 5);
                rb.setLayoutParams(params1);
                rbList.add(rb);
                idList.add(names.optString("id"));
                qtyList.add(names.optString("Qty"));
                rg.addView(rb);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                try {
                    RadioButton button = promptsView.findViewById(checkedId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is RadioGroup's value for no checked button, so OK only shows a toast and the
                // dialog stays open.
                if(rg.getCheckedRadioButtonId()==-1){
                    Toast.makeText(ctx, "Please select any one option", Toast.LENGTH_SHORT).show();
                }else{
                    dialog.dismiss();
                    for(int m=0;m<rbList.size();m++){
                        if(rbList.get(m).isChecked()){
                            material.setText(rbList.get(m).getText().toString());
                            matrialIDArr.put(idList.get(m));
                            if(openBal!=null) {
                                openBal.setText(qtyList.get(m));
                            }
                        }
                    }
                }
            }
        });
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle("Select type");
        dialog = alertDialogBuilder.create();
        // Back presses and outside taps do not close this dialog, so OK is the way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline and rounds the result. On a
     * screen with xdpi 320, 64 dp gives 64 * 2.0 = 128 px; with xdpi 240 it gives 96 px.
     */
    public int dpToPx(int dp,Context ctx){
        DisplayMetrics displayMetrics =ctx.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
