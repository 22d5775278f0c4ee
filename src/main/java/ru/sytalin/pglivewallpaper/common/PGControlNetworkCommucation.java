/*
 * Contract for tracking a network exchange: flags for file download and query receipt, an overall
 * result, and the server's JSON reply.
 */
package ru.sytalin.pglivewallpaper.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface PGControlNetworkCommucation {

    void setStatusDownloadFiles(boolean status);
    boolean getStatusDownloadFiles();

    void setStatusQueryReceived(boolean status);
    boolean getStatusQueryReceived();

    boolean getResultProcess();

    /**
     * The signature lets implementations reject a malformed reply with JSONException.
     */
    void setServerResponce(JSONObject jsonObject) throws JSONException;


}
