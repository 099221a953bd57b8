package com.quanerix.passportsizephoto.utils;

import com.quanerix.passportsizephoto.R;

/**
 * Texts, icons and button backgrounds of the rating panel, indexed by rate position: 0 is bad,
 * 1 is good, 2 is excellent.
 */
public class DataListClass {

    /**
     * All five arrays are read with the same rate position, so they must keep the same length and
     * order.
     */
    public static int[] rateText = {R.string.rate_bad_title, R.string.rate_good_title, R.string.rate_excellent_title};

    public static int[] detailRateText = {R.string.rate_bad_detail, R.string.rate_good_detail, R.string.rate_excellent_detail};

    /**
     * Bad and good share the mail icon; only excellent shows the star.
     */
    public static int[] rateIcons = {R.drawable.ic_rate_mail, R.drawable.ic_rate_mail, R.drawable.ic_rate_star};

    public static int[] rateTextButton = {R.string.rate_bad_button, R.string.rate_good_button, R.string.rate_excellent_button};

    public static int[] rateButtons = {R.drawable.rate_button_bad, R.drawable.rate_button_good, R.drawable.rate_button_excellent};
}
