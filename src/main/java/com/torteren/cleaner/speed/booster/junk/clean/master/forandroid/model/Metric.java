package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model;

/**
 * Plain mutable pair of a float value and its unit.
 */
public class Metric {

    public float value;

    public String unit;
}
