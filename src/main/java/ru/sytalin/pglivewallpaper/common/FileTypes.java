package ru.sytalin.pglivewallpaper.common;

/**
 * PORT and LAND are the two picture orientations read from file names.
 */
public enum FileTypes {

    PORT, LAND, ADS, DESC, QUOTE // DESC - описание картинки, QUOTE - цитата
}
