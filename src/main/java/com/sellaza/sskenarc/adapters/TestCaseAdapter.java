/*
 * Binds TestSummaryPojo entries to summarycard rows showing test id, a label chosen by the entry's
 * type, the date rewritten from yyyy-MM-dd to dd-MM-yyyy, and the result. Tapping a row's details
 * image starts DetailsActivity with a Bundle of nine string fields from the entry. The Bundle keys
 * are the contract with DetailsActivity. The list is held by reference and its size is read on
 * each getItemCount call.
 */
package com.sellaza.sskenarc.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.DetailsActivity;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.pojo.TestSummaryPojo;

import java.util.List;

public class TestCaseAdapter extends RecyclerView.Adapter<TestCaseAdapter.ViewHolder>{

    Context act;
    List<TestSummaryPojo> mlist;

    public TestCaseAdapter(Context act,List<TestSummaryPojo> mlist){
        this.act = act;
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater lf = LayoutInflater.from(act);
        View view = lf.inflate(R.layout.summarycard,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try{
            // sp is final so the click listener captures this row. The listener is replaced on
            // every bind, so a recycled holder always opens its current item.
            final TestSummaryPojo sp = mlist.get(position);
            holder.testid.setText(sp.getTestId());
            // Type "1" shows the entry's own test case name, while "2" and "3" show fixed labels.
            // For any other type the view's text is left as is, so a recycled holder keeps the
            // label from the item it showed before. A null type throws here, and the rest of the
            // bind is skipped by the catch.
            if (sp.getType().equals("1")){
                holder.testcase.setText(sp.getTestcase());
            } else if (sp.getType().equals("2")){
                holder.testcase.setText("Architect");
            } else if (sp.getType().equals("3")){
                holder.testcase.setText("RCC Consultant");
            }
            holder.date.setText(Common.formatDate(sp.getDate(),"yyyy-MM-dd","dd-MM-yyyy"));
            holder.result.setText(sp.getResult());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(act,DetailsActivity.class);

                    Bundle bd = new Bundle();
                    // Prefixing "" makes each value a string, so a null field arrives as "null"
                    // rather than missing. testcase carries the raw name even for types "2" and
                    // "3", whose card shows a fixed label instead.
                    bd.putString("testid",""+sp.getTestId());
                    bd.putString("testcase",""+sp.getTestcase());
                    bd.putString("date",""+sp.getDate());
                    bd.putString("result",""+sp.getResult());
                    bd.putString("testername",""+sp.getTesterName());
                    bd.putString("lab",""+sp.getLabName());
                    bd.putString("image",""+sp.getImage());
                    bd.putString("contact",""+sp.getContact());
                    bd.putString("type",""+sp.getType());

                    // putExtras copies the Bundle's entries into the intent, so DetailsActivity
                    // reads them by key from its intent extras.
                    i.putExtras(bd);

                    act.startActivity(i);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        MyTextView testid;
        MyTextView testcase;
        MyTextView date;
        MyTextView result;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for an id missing from summarycard, so this try catches
            // nothing from a missing view. The failure surfaces later in onBindViewHolder.
            try{
                testid = itemView.findViewById(R.id.testcaseid);
                testcase = itemView.findViewById(R.id.testcase_name);
                date = itemView.findViewById(R.id.date);
                result = itemView.findViewById(R.id.testcase_result);
                image = itemView.findViewById(R.id.details);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
