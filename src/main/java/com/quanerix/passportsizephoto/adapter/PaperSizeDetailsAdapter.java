/*
 * Lists PaperSizeModel rows by their label and reports a tapped row to the ICallBack as its
 * current adapter position and its model. The model is fetched again at click time, so the
 * callback gets the entry now at that position rather than the one bound earlier.
 */
package com.quanerix.passportsizephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.model.PaperSizeModel;
import com.quanerix.passportsizephoto.utils.ICallBack;

import java.util.ArrayList;

/**
 * Lists the paper sizes of the print dialog; a tap reports the row's position and its
 * PaperSizeModel to the callback.
 */
public class PaperSizeDetailsAdapter extends RecyclerView.Adapter<PaperSizeDetailsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<PaperSizeModel> paperSizeModelArrayList;
    private ICallBack iCallBack;

    public PaperSizeDetailsAdapter(Context context, ArrayList<PaperSizeModel> paperSizeModelArrayList, ICallBack iCallBack) {
        this.context = context;
        this.paperSizeModelArrayList = paperSizeModelArrayList;
        this.iCallBack = iCallBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The stored context inflates the rows, not the parent's, and attachToRoot stays false
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_paper_size, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaperSizeModel paperSizeModel = paperSizeModelArrayList.get(position);
        holder.tvPaperSize.setText(paperSizeModel.documentation);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind, so rows that
                // shifted after binding still report their current index. NO_POSITION, for example
                // while the row is being removed, drops the click.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    iCallBack.onItemClick(pos, paperSizeModelArrayList.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data does.
        return paperSizeModelArrayList == null ? 0 : paperSizeModelArrayList.size();
    }

    /**
     * This holder is static, so it keeps no reference to the adapter; it caches the label view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPaperSize;

        ViewHolder(View itemView) {
            super(itemView);
            tvPaperSize = itemView.findViewById(R.id.tvPaperSize);
        }
    }
}
