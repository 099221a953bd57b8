package com.quanerix.passportsizephoto.adapter;

import android.content.Context;

import com.quanerix.passportsizephoto.model.DocumentModel;
import com.quanerix.passportsizephoto.utils.ICallBack;

import java.util.ArrayList;

/**
 * The social sizes, shown like a country's documents (the flag and country name are empty here); a
 * click hands the size's label and its DocumentModel to the callback.
 */
public class SocialSizeDetailsAdapter extends DocumentDetailsAdapter {

    /**
     * Adds no behaviour of its own; binding, layout and clicks come from DocumentDetailsAdapter.
     */
    public SocialSizeDetailsAdapter(Context context, String countryName, String flag, ArrayList<DocumentModel> arrayList, ICallBack iCallBack) {
        super(context, countryName, flag, arrayList, iCallBack);
    }
}
