package com.quanerix.passportsizephoto.model;

/**
 * One print paper size: its label, its unit ("mm" or "in") and its width and height as written in
 * that unit.
 */
public class PaperSizeModel {
    public String documentation;
    public String unit;
    public String width;
    public String height;

    /**
     * Nothing is checked here; PrintActivity treats any unit other than "cm", "in" and "px" as
     * millimetres.
     */
    public PaperSizeModel(String documentation, String unit, String width, String height) {
        this.documentation = documentation;
        this.unit = unit;
        this.width = width;
        this.height = height;
    }
}
