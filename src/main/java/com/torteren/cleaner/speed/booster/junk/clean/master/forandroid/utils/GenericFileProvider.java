/*
 * Reuses FileProvider unchanged, under its own class name.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
