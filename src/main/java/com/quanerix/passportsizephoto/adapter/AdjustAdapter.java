/*
 * Lists the photo adjustments in a RecyclerView and tracks one selected row. Binding shows the
 * toggled icon at the selected position and the effect's own icon elsewhere. A tap records the new
 * position, rebinds all rows so the old selection reverts, and passes the position and toggled
 * icon to the callback.
 */
package com.quanerix.passportsizephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.utils.AdjustEffects;
import com.quanerix.passportsizephoto.utils.ICallBack;

import java.util.ArrayList;

/**
 * One item per adjustment, showing its icon and name. The tapped item shows its toggled icon, and
 * the tap hands the position and that icon to the callback.
 */
public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.ViewHolder> {

    private final AdjustEffects[] adjustEffects;
    /**
     * Toggled icons by position; it needs at least one entry per adjustment, or binding the
     * selected row and the tap callback go out of range.
     */
    private final ArrayList<Integer> toggleIconList;
    private final Context context;
    private final ICallBack iCallBack;
    /**
     * -1 matches no row, so every row starts with its normal icon.
     */
    private int selectedPosition = -1;

    public AdjustAdapter(AdjustEffects[] adjustEffects, ArrayList<Integer> toggleIconList, Context context, ICallBack iCallBack) {
        this.adjustEffects = adjustEffects;
        this.toggleIconList = toggleIconList;
        this.context = context;
        this.iCallBack = iCallBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_adjust_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdjustEffects adjustEffect = adjustEffects[position];
        holder.tvAdjustName.setText(adjustEffect.name);
        if (position == selectedPosition) {
            holder.ivAdjustIcon.setImageResource(toggleIconList.get(position));
        } else {
            holder.ivAdjustIcon.setImageResource(adjustEffect.icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since the position captured at bind may be stale after
                // changes; NO_POSITION means the row is leaving the list.
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = clickedPosition;
                // Rebinds every row: with row 0 selected and row 2 tapped, row 0 returns to its
                // normal icon and row 2 shows toggleIconList.get(2). Tapping the selected row
                // again keeps it selected.
                notifyDataSetChanged();
                iCallBack.onItemClick(clickedPosition, toggleIconList.get(clickedPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return adjustEffects.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAdjustIcon;
        TextView tvAdjustName;

        ViewHolder(View itemView) {
            super(itemView);
            ivAdjustIcon = itemView.findViewById(R.id.ivAdjustIcon);
            tvAdjustName = itemView.findViewById(R.id.tvAdjustName);
        }
    }
}
