/*
 * Picture identity contract; getPictureObject finds list entries by comparing getPictureID with
 * equals.
 */
package ru.sytalin.pglivewallpaper.common;

public interface PictureLW {

    void setPictureID(String pictureID);
    String getPictureID();

    boolean getPictureStorageStatus();

}
