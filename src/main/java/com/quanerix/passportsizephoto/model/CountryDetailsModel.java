package com.quanerix.passportsizephoto.model;

import java.util.ArrayList;

/**
 * A country with its flag and the photo sizes of its documents.
 */
public class CountryDetailsModel {
    public String countryName;
    public String flag;
    public ArrayList<DocumentModel> documentModelArrayList;

    /**
     * The list is stored as given, not copied, so later changes to it show through this model.
     */
    public CountryDetailsModel(String countryName, String flag, ArrayList<DocumentModel> documentModelArrayList) {
        this.countryName = countryName;
        this.flag = flag;
        this.documentModelArrayList = documentModelArrayList;
    }
}
