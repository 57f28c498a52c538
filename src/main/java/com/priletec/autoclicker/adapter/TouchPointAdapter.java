/*
 * RecyclerView adapter listing touch-point entries by name and cycle count, with at most one row
 * selected at a time. Rows come from TpUtils.getDataLists when setTouchPointList runs; before that
 * the adapter reports zero items. Taps toggle selection by adapter position. selectedItems and
 * selectedDelete match each selected row's name against preference files named "0" to "9", loading
 * or clearing the matches through TpUtils.
 */
package com.priletec.autoclicker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.bean.DataList;
import com.priletec.autoclicker.utils.TpUtils;

import java.util.List;

public class TouchPointAdapter extends RecyclerView.Adapter<TouchPointAdapter.TouchPointHolder> {

    private List<DataList> dataLists;
    private Context context;
    /**
     * Last toggled position, the only one that can still be selected, so it is cleared before a
     * new row is set.
     */
    private int beforePosition;

    private SparseBooleanArray selectPosition = new SparseBooleanArray(0);

    public TouchPointAdapter(Context context) {
        this.context = context;
    }

    public void setTouchPointList(){
        // Replaces the whole list and rebinds all rows; selection keys are kept and now refer to
        // positions in the new list.
        dataLists = TpUtils.getDataLists();
        notifyDataSetChanged();
    }

    @Override
    public TouchPointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_touch_point, parent, false);
        return new TouchPointHolder(v);

    }

    @Override
    public void onBindViewHolder(TouchPointHolder holder, int position) {
        holder.itemView.setTag(position);
        String item = getItem(position);
        int itemcycle = getItemcycle(position);
        // A cycle of 0 is shown as ∞; any other value is printed as is, e.g. 5 gives "Cycle : 5".
        if (itemcycle == 0) {
            holder.tvName.setText(item);
            holder.tvOffset.setText("Cycle : "+"∞");
        } else {
            holder.tvName.setText(item);
            holder.tvOffset.setText("Cycle : "+Integer.toString(itemcycle));
        }
        // Both branches set every colour because a recycled holder keeps the colours of the row it
        // showed before.
        if (selectPosition.get(position, false)) {
            holder.itemView.setBackgroundColor(Color.BLUE);
            holder.tvName.setTextColor(Color.WHITE);
            holder.tvOffset.setTextColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvOffset.setTextColor(Color.BLACK);
        }
    }

    public String getItem(int position) {
        return dataLists.get(position).getName();
    }
    public int getItemcycle(int position) {
        return dataLists.get(position).getCycle();
    }

    @Override
    public int getItemCount() {
        return dataLists == null ? 0 : dataLists.size();
    }

    private void toggleItemSelected(int position) {
        // Example: with row 2 selected, tapping row 4 deletes 2, sets 4 and records 4; tapping 4
        // again deletes it, leaving nothing selected.
        if(selectPosition.get(position)){
            selectPosition.delete(position);
            beforePosition = position;
            notifyDataSetChanged();
        }else{
            if(selectPosition.get(beforePosition)){
                selectPosition.delete(beforePosition);
            }
            selectPosition.put(position,true);
            beforePosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Only positions 0 to 9 are scanned. Every file whose name matches a selected row is loaded,
     * so several files sharing a name all load.
     */
    public void selectedItems(){
        for(int i = 0; i < 10; i++) {
            if (selectPosition.get(i)) {
                String item = getItem(i);
                for(int j = 0; j < 10; j++){
                    SharedPreferences spref = context.getSharedPreferences(String.valueOf(j), Context.MODE_PRIVATE);
                    // A missing sequenceNumber reads as 101, so files without one, or files
                    // storing 101, are skipped.
                    if(spref.getInt("sequenceNumber",101) != 101 && spref.getString("name","").equals(item)){
                        TpUtils.loadTouchPoints(context,j);
                    }
                }
            }
        }
    }


    /**
     * The selection is removed before the matching files are cleared; dataLists and the shown rows
     * stay unchanged until setTouchPointList runs again.
     */
    public void selectedDelete(){
        for (int i = 0; i < 10; i++) {
            if (selectPosition.get(i)) {
                selectPosition.delete(i);

                String item = getItem(i);
                for(int j = 0; j < 10; j++){
                    SharedPreferences spref = context.getSharedPreferences(String.valueOf(j),Context.MODE_PRIVATE);
                    if(spref.getInt("sequenceNumber",101) != 101 && spref.getString("name","").equals(item)){
                        TpUtils.clear(context,j);
                    }
                }
            }
        }
    }


    class TouchPointHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvOffset;


        TouchPointHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvOffset = itemView.findViewById(R.id.tv_offset);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    toggleItemSelected(position);
                }
            });
        }
    }
}
