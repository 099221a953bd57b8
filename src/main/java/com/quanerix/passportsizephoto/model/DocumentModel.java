package com.quanerix.passportsizephoto.model;

/**
 * One photo size: its label, its unit ("mm", "cm", "in" or "px") and its width and height as
 * written in that unit.
 */
public class DocumentModel {
    public String documentation;
    public String unit;
    public String width;
    public String height;

    /**
     * Width and height stay text; they are only checked where they are parsed as numbers.
     */
    public DocumentModel(String documentation, String unit, String width, String height) {
        this.documentation = documentation;
        this.unit = unit;
        this.width = width;
        this.height = height;
    }
}
