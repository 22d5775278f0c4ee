/*
 * Single-method contract for sending a raw map of POST parameters.
 */
package ru.sytalin.pglivewallpaper.common;

import java.util.Map;

public interface PGHttpClient {

    void postData(Map postParam);
}
