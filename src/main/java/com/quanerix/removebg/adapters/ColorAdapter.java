/*
 * Supplies a RecyclerView with a fixed palette of fifteen colors, each drawn as a card filled with
 * that color. The constructor builds the list once. onBindViewHolder paints each row's card and
 * stores the color int as the row's tag. A tap passes that tag to the ICallBack with an empty
 * string. A selected index can be stored and read back through setSelected and getSelected.
 */
package com.quanerix.removebg.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.removebg.R;
import com.quanerix.removebg.utils.ICallBack;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    ArrayList<Integer> arrayList;
    private Context context;
    private ICallBack iCallBack;
    /**
     * Starts at 0, the first palette entry (white); only setSelected changes it.
     */
    private int selectedPosition = 0;

    public ColorAdapter(Context context, ICallBack iCallBack) {
        this.context = context;
        this.iCallBack = iCallBack;
        arrayList = new ArrayList<>();
        // The order of these adds fixes each color's adapter position, so index 0 is white and
        // index 14 is the last navy entry.
        arrayList.add(Color.parseColor("#FFFFFF"));
        arrayList.add(Color.parseColor("#000000"));
        arrayList.add(Color.parseColor("#FF0000"));
        arrayList.add(Color.parseColor("#00FF00"));
        arrayList.add(Color.parseColor("#0000FF"));
        arrayList.add(Color.parseColor("#FFFF00"));
        arrayList.add(Color.parseColor("#00FFFF"));
        arrayList.add(Color.parseColor("#FF00FF"));
        arrayList.add(Color.parseColor("#C0C0C0"));
        arrayList.add(Color.parseColor("#808080"));
        arrayList.add(Color.parseColor("#800000"));
        arrayList.add(Color.parseColor("#808000"));
        arrayList.add(Color.parseColor("#008000"));
        arrayList.add(Color.parseColor("#008080"));
        arrayList.add(Color.parseColor("#000080"));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still lets the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cat_color, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.imageView.setCardBackgroundColor(arrayList.get(position));
        // The tag carries the boxed color int, so the click handler sends the color value itself
        // rather than the row position.
        holder.cont.setTag(arrayList.get(position));
        holder.cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view passed in is cont, so getTag returns the Integer color set during
                // binding, for example -1 for white.
                iCallBack.onItemClick(view.getTag(), "");
            }
        });
    }

    /**
     * Stores the selected index and redraws every row; onBindViewHolder never reads selectedPosition, so
     * the redraw does not change how a row looks.
     */
    public void setSelected(int i) {
        this.selectedPosition = i;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return this.selectedPosition;
    }

    @Override
    public int getItemCount() {
        if (arrayList != null)
            return arrayList.size();
        else return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cont;
        CardView imageView;
        ImageView ivSelectedColor;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgColor);
            ivSelectedColor = itemView.findViewById(R.id.ivSelectedColor);
            cont = itemView.findViewById(R.id.cont);
        }
    }
}
