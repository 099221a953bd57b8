package com.quanerix.passportsizephoto.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The size chosen on the crop step, kept as one row. "type" is "social" for social sizes and
 * "other" for templates and custom sizes; countryName and documentName belong to templates,
 * socialDocumentName to social sizes and customW, customH and customUnit to custom sizes.
 */
@Entity(tableName = "document_details")
public class DocumentDetailModel {

    /**
     * Room creates this column as AUTOINCREMENT. Ids keep rising after deleteTable empties the
     * table, and a new object left at 0 gets the next key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Room maps each public field to a column of the same name. Renaming, adding or dropping a
     * field changes the table and needs a new schema version.
     */
    public String documentation;
    public String unit;
    public String width;
    public String height;
    public String type;
    public String countryName;
    public String documentName;
    public String socialDocumentName;
    public String customW;
    public String customH;
    public String customUnit;

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getSocialDocumentName() {
        return socialDocumentName;
    }

    public void setSocialDocumentName(String socialDocumentName) {
        this.socialDocumentName = socialDocumentName;
    }

    public void setCustomW(String customW) {
        this.customW = customW;
    }

    public void setCustomH(String customH) {
        this.customH = customH;
    }

    public void setCustomUnit(String customUnit) {
        this.customUnit = customUnit;
    }
}
