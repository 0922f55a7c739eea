/*
 * Binds a list of ProjectPojo entries to cardlist rows, each showing building, project, company,
 * building id and serial number. Tapping a row's rl layout starts MainActivity. The building,
 * project, company and buildingId values travel to it as string extras, so the keys written in
 * addIntentData must match what MainActivity reads. The list is held by reference and getItemCount
 * reads its size on each call.
 */
package com.sellaza.sskenarc.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellaza.sskenarc.MainActivity;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.pojo.ProjectPojo;

import java.util.List;

public class RAdapter extends RecyclerView.Adapter<RAdapter.ViewHolder>{

    /**
     * Used both to inflate rows and to start MainActivity when a row is tapped.
     */
    Context act;
    List<ProjectPojo> mlist = null;

    public RAdapter(Context act,List<ProjectPojo> mlist){
        this.act = act;
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater lf = LayoutInflater.from(act);
        View view = lf.inflate(R.layout.cardlist,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RAdapter.ViewHolder holder, int position) {

        Log.d("onBindViewHolder",""+mlist.size());
        // Any exception during binding, such as a position past the end of the list, is printed,
        // and the holder keeps whatever text it showed before.
        try{
            // pp is final so the click listener can capture it. The listener is replaced on every
            // bind, so a recycled holder always opens the item it currently shows.
            final ProjectPojo pp = mlist.get(position);
            holder.building.setText(pp.getBuilding());
            holder.project.setText(pp.getProject());
            holder.company.setText(pp.getCompany());
            holder.buildingId.setText(pp.getBuildingId());
            holder.srno.setText(pp.getSrno());

            Log.d("buildingId",""+pp.getBuildingId());
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(act,MainActivity.class);
                    addIntentData(i,pp);
                    act.startActivity(i);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only these four fields are passed on. The serial number shown on the card is not included.
     */
    private void addIntentData(Intent i,ProjectPojo pp){
        i.putExtra("building",pp.getBuilding());
        i.putExtra("project",pp.getProject());
        i.putExtra("company",pp.getCompany());
        i.putExtra("buildingId",pp.getBuildingId());
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * Looks up the card's views once per inflated row, so each bind only sets text and the click
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        MyTextView building;
        MyTextView project;
        MyTextView company;
        MyTextView buildingId;
        MyTextView srno;
        RelativeLayout rl;

        public ViewHolder(View itemView) {
            super(itemView);

            building = itemView.findViewById(R.id.building_name);
            project = itemView.findViewById(R.id.build_project);
            company = itemView.findViewById(R.id.company);
            buildingId = itemView.findViewById(R.id.buildingId);
            srno = itemView.findViewById(R.id.srno);
            rl = itemView.findViewById(R.id.rl);
        }
    }
}
