package com.evritro.whyca.utils;

import com.evritro.whyca.modal.GmailItem;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders mail threads by their date, newest first; threads without a date go last.
 */
public class CustomCompare implements Comparator<GmailItem> {

    @Override
    public int compare(GmailItem a, GmailItem b) {
        Date first = a.gettarihDate();
        Date second = b.gettarihDate();
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? 1 : -1);
        }
        return second.compareTo(first);
    }
}
