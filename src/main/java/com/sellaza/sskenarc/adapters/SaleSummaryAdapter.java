/*
 * Binds TestSummaryPojo entries to sale_cards rows showing test id, test case, date and result.
 * The date is rewritten from yyyy-MM-dd to dd-MM-yyyy through Common.formatDate. One building id,
 * read from the hosting Activity's intent in the constructor, is shared by every row. When a row's
 * details image is tapped, that id and the row's JSON go to SalesDetailsActivity.
 */
package com.sellaza.sskenarc.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.SalesDetailsActivity;
import com.sellaza.sskenarc.pojo.TestSummaryPojo;

import java.util.List;

public class SaleSummaryAdapter extends RecyclerView.Adapter<SaleSummaryAdapter.ViewHolder> {

    Context ctx;
    Activity act;
    /**
     * The building of the screen that shows the list, from its "buildingId" extra.
     */
    String buildingId = "";
    List<TestSummaryPojo> mlist;

    public SaleSummaryAdapter(Context ctx, List<TestSummaryPojo> mlist) {
        this.ctx = ctx;
        this.mlist = mlist;
        // getStringExtra returns null when the extra is absent, so the initial value survives only
        // when the context is not an Activity.
        if (ctx instanceof Activity) {
            buildingId = ((Activity) ctx).getIntent().getStringExtra("buildingId");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater lf = LayoutInflater.from(ctx);
        View view = lf.inflate(R.layout.sale_cards, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // sp is final so the click listener sends this row's JSON even after the holder is
            // recycled, because the listener is reset on each bind.
            final TestSummaryPojo sp = mlist.get(position);
            holder.testid.setText(sp.getTestId());
            holder.testcase.setText(sp.getTestcase());
            holder.date.setText(Common.formatDate(sp.getDate(), "yyyy-MM-dd", "dd-MM-yyyy"));
            holder.result.setText(sp.getResult());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(ctx, SalesDetailsActivity.class);
                    // The key written here is "BuildingID", which differs in case from the
                    // "buildingId" read in the constructor. Prefixing "" turns a null id into the
                    // text "null" instead of a missing extra.
                    i.putExtra("BuildingID",""+buildingId);
                    // The JSON is sent as its string form, so SalesDetailsActivity has to parse it
                    // back.
                    i.putExtra("json",""+sp.getJson().toString());
                    ctx.startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        MyTextView testid;
        MyTextView testcase;
        MyTextView date;
        MyTextView result;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for an id missing from sale_cards rather than throwing, so
            // such a gap shows up later as an exception inside onBindViewHolder's own catch.
            try {
                testid = itemView.findViewById(R.id.testcaseid);
                testcase = itemView.findViewById(R.id.testcase_name);
                date = itemView.findViewById(R.id.date);
                result = itemView.findViewById(R.id.testcase_result);
                image = itemView.findViewById(R.id.details);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
