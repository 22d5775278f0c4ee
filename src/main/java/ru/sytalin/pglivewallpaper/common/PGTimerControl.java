/*
 * Four paired timers, for background change, server connection, ad showing and ad hiding: each
 * setter takes a last-control time, and each status getter takes the current time and an interval.
 */
package ru.sytalin.pglivewallpaper.common;

public interface PGTimerControl {

    boolean getBGChangeStatus(Long curTime, Long timerValue);
    void setBGChangeTimer(Long lastTimeControl);

    boolean getServerConnectStatus(Long curTime, Long timerValue);
    void setServerConnectTimer(Long lastTimeControl);

    boolean getAdsShowStatus(Long curTime, Long timerValue);
    void setAdsShowTimer(Long lastTimeControl);

    boolean getAdsHideStatus(Long curTime, Long timerValue);
    void setAdsHideTimer(Long lastTimeControl);

}
