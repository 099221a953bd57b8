/*
 * Supplies the size lists of the crop and finish steps through one shared instance that
 * getInstance creates on first use. getParticularCountryData reads the asset again on every call
 * and groups adjacent lines into one country with its documents. The social and paper lists are
 * built in code and are new on every call, so callers may change them freely.
 */
package com.quanerix.passportsizephoto.utils;

import android.app.Activity;

import com.quanerix.passportsizephoto.model.CountryDetailsModel;
import com.quanerix.passportsizephoto.model.DocumentModel;
import com.quanerix.passportsizephoto.model.PaperSizeModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The size lists of the crop and finish steps. Countries come from the asset file
 * country_photo_sizes.txt, one document a line: country, flag, document label, unit, width and
 * height, separated by tabs; a country's lines follow one another.
 */
public class CountryDataDetails {

    private static CountryDataDetails instance;

    public static CountryDataDetails getInstance() {
        if (instance == null) {
            instance = new CountryDataDetails();
        }
        return instance;
    }

    /**
     * Groups only adjacent lines. For example, the lines India, India, Nepal give two countries,
     * India holding two documents, and if India came back later it would be a third, separate
     * entry.
     */
    public ArrayList<CountryDetailsModel> getParticularCountryData(Activity activity) {
        ArrayList<CountryDetailsModel> countryList = new ArrayList<>();
        // try-with-resources closes the reader on success and on failure, and the text is read as
        // UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("country_photo_sizes.txt"), StandardCharsets.UTF_8))) {
            CountryDetailsModel country = null;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines with fewer than six tab-separated fields, such as blank lines, are
                // skipped, and any fields past the sixth are ignored.
                if (parts.length < 6) continue;
                // A new country starts at the first line or whenever the name differs from the
                // line before. The flag is taken from that first line only.
                if (country == null || !country.countryName.equals(parts[0])) {
                    country = new CountryDetailsModel(parts[0], parts[1], new ArrayList<>());
                    countryList.add(country);
                }
                // Label, unit, width and height are stored as raw strings, and nothing here parses
                // or checks them.
                country.documentModelArrayList.add(new DocumentModel(parts[2], parts[3], parts[4], parts[5]));
            }
        } catch (IOException e) {
            // On a read failure the countries built so far are returned, which is an empty list if
            // the asset could not be opened.
            e.printStackTrace();
        }
        return countryList;
    }

    /**
     * Ratio sizes carry ":" in their label and keep the ratio's two numbers in the "cm" unit;
     * the platform sizes are in pixels.
     */
    public ArrayList<DocumentModel> getAllSocialSize() {
        ArrayList<DocumentModel> list = new ArrayList<>();
        list.add(new DocumentModel("1:1", "cm", "1", "1"));
        list.add(new DocumentModel("3:4", "cm", "3", "4"));
        list.add(new DocumentModel("4:3", "cm", "4", "3"));
        list.add(new DocumentModel("9:16", "cm", "9", "16"));
        list.add(new DocumentModel("16:9", "cm", "16", "9"));
        list.add(new DocumentModel("Facebook Profile 180x180 px", "px", "180", "180"));
        list.add(new DocumentModel("Facebook Cover 820x312 px", "px", "820", "312"));
        list.add(new DocumentModel("Instagram Post 1080x1080 px", "px", "1080", "1080"));
        list.add(new DocumentModel("Instagram Story 1080x1920 px", "px", "1080", "1920"));
        list.add(new DocumentModel("Youtube Thumbnail 1280x720 px", "px", "1280", "720"));
        list.add(new DocumentModel("Youtube Channel Art 2560x1440 px", "px", "2560", "1440"));
        list.add(new DocumentModel("Twitter Profile 400x400 px", "px", "400", "400"));
        list.add(new DocumentModel("Twitter Header 1500x500 px", "px", "1500", "500"));
        return list;
    }

    /**
     * Width and height are in the stated unit. The other unit in the label is text only, so "4x6
     * inch (102x152 mm)" is stored as in, 4, 6.
     */
    public ArrayList<PaperSizeModel> getAllPaperSize() {
        ArrayList<PaperSizeModel> list = new ArrayList<>();
        list.add(new PaperSizeModel("A4 (210x297 mm)", "mm", "210", "297"));
        list.add(new PaperSizeModel("A5 (148x210 mm)", "mm", "148", "210"));
        list.add(new PaperSizeModel("A6 (105x148 mm)", "mm", "105", "148"));
        list.add(new PaperSizeModel("Letter (8.5x11 inch)", "in", "8.5", "11"));
        list.add(new PaperSizeModel("Legal (8.5x14 inch)", "in", "8.5", "14"));
        list.add(new PaperSizeModel("4x6 inch (102x152 mm)", "in", "4", "6"));
        list.add(new PaperSizeModel("5x7 inch (127x178 mm)", "in", "5", "7"));
        return list;
    }
}
