/*
 * Shows a fixed grid of 25 cells and lets the user toggle each one on or off, keeping the on/off
 * flags in a map keyed by cell position. Binding colours a cell from the map. A click writes the
 * flipped flag back, rebinds that cell and then forwards the click to an optional outside
 * listener. The map is the one the caller passed in, and getAreaStates returns that same instance,
 * so the caller sees every toggle.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;

import java.util.HashMap;

public class DetectionAreaAdapter extends RecyclerView.Adapter<DetectionAreaAdapter.DetectionHolder> {
    /**
     * Keyed by cell position; a position with no entry counts as unselected.
     */
    private HashMap<Integer, Boolean> areaStates;
    /**
     * Captured in onCreateViewHolder, which RecyclerView runs before binding, so onBindViewHolder
     * can resolve colours from it.
     */
    private Context context;
    private View.OnClickListener clickListener;

    public DetectionAreaAdapter(HashMap<Integer, Boolean> areaStates){
        this.areaStates = areaStates;
    }

    @Override
    public void onBindViewHolder(@NonNull DetectionHolder detectionHolder, final int position) {
        TextView tv = detectionHolder.label;

        boolean selected = false;
        if (areaStates.containsKey(position)){
            selected = areaStates.get(position);
        }

        if (selected){
            tv.setBackgroundColor(context.getResources().getColor(R.color.detecton_area_color));
        }else {
            tv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // The listener captures the state from bind time and writes its inverse; for example,
        // clicking unselected cell 3 stores 3=true.
        boolean finalSelected = selected;
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaStates.put(position,!finalSelected);
                // Rebinding installs a listener that captures the new state; without it a second
                // click would write the same value again.
                notifyItemChanged(position);
                if (clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });
    }

    @NonNull
    @Override
    public DetectionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        int layoutId = R.layout.layout_detection_area_item;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;
        View view = inflater.inflate(layoutId, viewGroup, shouldAttachToParentImmediately);
        return new DetectionHolder(view);
    }

    @Override
    public int getItemCount() {
        // With no map there are no cells; otherwise the count is always 25, whatever the map
        // holds.
        if (areaStates == null){
            return 0;
        }
        return 25;
    }

    public HashMap<Integer, Boolean> getAreaStates(){
        return areaStates;
    }

    public void setItemClickListener(View.OnClickListener listener){
        clickListener = listener;
    }

    public class DetectionHolder extends RecyclerView.ViewHolder{

        TextView label;

        public DetectionHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_detection_area_item);
        }
    }
}
