/*
 * Shows each StockPojo as a stockitem card with its material id and name, plus a table with one
 * row per sub-material (name, quantity and the material's unit). Because holders are recycled,
 * each bind first restores the card's height and strips rows added for an earlier item, then
 * builds rows for the current one. Rows whose Qty text is exactly "0" are built but not attached.
 * A card left with no rows is collapsed to zero height rather than removed, so getItemCount still
 * counts it and its position stays in the list.
 */
package com.sellaza.sskenarc.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.pojo.StockPojo;

import java.util.List;

import org.json.JSONObject;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.ViewHolder>{

    /**
     * Used to inflate cards and to construct the table rows and text views created during binding.
     */
    Context act;
    List<StockPojo> mlist = null;

    public StockAdapter(Context act, List<StockPojo> mlist){
        this.act = act;
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater lf = LayoutInflater.from(act);
        View view = lf.inflate(R.layout.stockitem,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try{
            // A recycled holder may have been hidden for an earlier item, so the card's height is
            // given back before the zero-height branches below decide again.
            ViewGroup.LayoutParams cardParams = ((CardView) holder.leftBorder.getParent()).getLayoutParams();
            cardParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ((CardView) holder.leftBorder.getParent()).setLayoutParams(cardParams);
            StockPojo sp = mlist.get(position);
            holder.materialId.setText(sp.getMaterialId());
            holder.materialName.setText(sp.getMaterial());

            // keep the first row, drop rows left over from a previous bind
            while( holder.stockTable.getChildCount() > 1 ){
                // Removing the last child on each pass leaves index 0 in place, so a table with 4
                // children is back to 1 after three passes.
                holder.stockTable.
                        removeView(holder.stockTable.getChildAt(holder.stockTable.getChildCount() - 1));
            }

            // Set once any row is attached, and read afterwards to decide whether the card
            // collapses.
            boolean isPresent = false;
            // getSubmaterial is used as a JSONArray. If it is null, this throws, and the catch
            // leaves the card at its restored height with only the first row.
            int len = sp.getSubmaterial().length();
            if(len > 0){
                Log.d("inside","len > 0");
                for (int i=0;i<len;i++){
                    TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                    // optJSONObject returns null for an entry that is not an object. The optString
                    // calls below then throw, and the catch stops adding rows for this item.
                    JSONObject subJo = sp.getSubmaterial().optJSONObject(i);

                    TableRow tr = new TableRow(act);
                    // tp is handed to Common.setTextView2 for each of the three cells. A width of
                    // 0 with weight 1 on each lets the row share its width equally among them.
                    TableRow.LayoutParams tp = new TableRow.LayoutParams(
                            0, TableRow.LayoutParams.MATCH_PARENT);
                    tr.setLayoutParams(tl);
                    tp.weight = 1;

                    MyTextView tvName = new MyTextView(act);
                    MyTextView tvQty = new MyTextView(act);
                    MyTextView tvUnit = new MyTextView(act);

                    new Common().setTextView2(subJo.optString("SubMaterial"),tp,tvName,act,0);
                    new Common().setTextView2(subJo.optString("Qty"),tp,tvQty,act,0);
                    // The unit comes from the parent material, so every sub-material row shows the
                    // same unit.
                    new Common().setTextView2(sp.getUom(),tp,tvUnit,act,0);

                    tvQty.setGravity(Gravity.CENTER);
                    tvUnit.setGravity(Gravity.CENTER);

                    tr.addView(tvName);
                    tr.addView(tvQty);
                    tr.addView(tvUnit);

                    // The test compares strings, so a Qty of "0" is dropped but "0.0" or "00"
                    // still gets a row.
                    if(!subJo.optString("Qty").equals("0")) {
                        holder.stockTable.addView(tr);
                        isPresent = true;
                    }
                }

                // hide the card when every sub material has zero quantity
                if(!isPresent) {
                    ((CardView) holder.leftBorder.getParent())
                            .setLayoutParams(
                                    new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, 0)
                            );
                }
            }
            else{
                // An empty sub-material array collapses the card the same way as one whose rows
                // are all zero quantity.
                Log.d("inside","else");
                ((CardView) holder.leftBorder.getParent())
                        .setLayoutParams(
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, 0)
                        );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * leftBorder is kept mainly as a handle on its parent CardView, whose height the bind restores
     * and collapses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        MyTextView materialId,materialName;
        TableLayout stockTable;
        ImageView leftBorder;

        public ViewHolder(View itemView) {
            super(itemView);
            try{
                materialId = itemView.findViewById(R.id.materialId);
                materialName = itemView.findViewById(R.id.materialName);
                stockTable = itemView.findViewById(R.id.stockTable);
                leftBorder = itemView.findViewById(R.id.leftBorder);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
