package com.quanerix.passportsizephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.model.DocumentModel;
import com.quanerix.passportsizephoto.utils.ICallBack;

import java.util.ArrayList;

/**
 * The social sizes (the flag and country name are empty here); a click hands the size's label and
 * its DocumentModel to the callback.
 */
public class SocialSizeDetailsAdapter extends RecyclerView.Adapter<SocialSizeDetailsAdapter.ViewHolder> {
    private Context context;
    private String countryName;
    private String flag;
    private ArrayList<DocumentModel> arrayList;
    private ICallBack iCallBack;

    public SocialSizeDetailsAdapter(Context context, String countryName, String flag, ArrayList<DocumentModel> arrayList, ICallBack iCallBack) {
        this.context = context;
        this.countryName = countryName;
        this.flag = flag;
        this.arrayList = arrayList;
        this.iCallBack = iCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_size_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DocumentModel model = arrayList.get(position);
        holder.tvFlag.setText(flag);
        holder.tvName.setText(model.documentation);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iCallBack.onItemClick(model.documentation, model);
            }
        });
    }

    @Override
    public int getItemCount() {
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
