/*
 * Shows countries as flag and name rows in a RecyclerView over a list that filterList can swap
 * out. Each bind sets the row's texts and a click listener that sends that row's name and model to
 * the callback, and getItemCount follows whichever list is current.
 */
package com.quanerix.passportsizephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.model.CountryDetailsModel;
import com.quanerix.passportsizephoto.utils.ICallBack;

import java.util.ArrayList;

/**
 * The country list; a click hands the country's name and its CountryDetailsModel to the callback.
 */
public class CountryDetailsAdapter extends RecyclerView.Adapter<CountryDetailsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CountryDetailsModel> arrayList;
    private ICallBack iCallBack;

    public CountryDetailsAdapter(Context context, ArrayList<CountryDetailsModel> arrayList, ICallBack iCallBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.iCallBack = iCallBack;
    }

    /** Shows the given (searched) list in place of the current one. */
    public void filterList(ArrayList<CountryDetailsModel> filterList) {
        // The given list is used directly, not copied; an empty list shows no rows.
        this.arrayList = filterList;
        // The whole list may differ, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_size_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CountryDetailsModel model = arrayList.get(position);
        holder.tvFlag.setText(model.flag);
        holder.tvName.setText(model.countryName);
        // A fresh listener per bind replaces the one from the row's earlier item, so a recycled
        // row reports the country it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iCallBack.onItemClick(model.countryName, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so after filterList it follows the filtered size.
        return arrayList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFlag;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFlag = itemView.findViewById(R.id.tvFlag);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
