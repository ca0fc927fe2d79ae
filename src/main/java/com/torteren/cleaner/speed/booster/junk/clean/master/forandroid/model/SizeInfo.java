/*
 * Mutable pair of a total amount and a used amount, both held as long.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model;

public class SizeInfo {

    public long total;

    public long used;
}
