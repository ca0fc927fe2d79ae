package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters;

import java.text.DecimalFormat;

/**
 * Formats a counter value with at most two decimals, between a prefix and a suffix.
 */
public class CounterFormatter {
    private final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public String format(String prefix, String suffix, float value) {
        return prefix + decimalFormat.format(value) + suffix;
    }
}
