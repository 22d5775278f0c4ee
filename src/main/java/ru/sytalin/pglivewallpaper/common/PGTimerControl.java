package ru.sytalin.pglivewallpaper.common;

/**
 * Each timer is a pair: a setter taking the current value, and a status check that also takes a
 * difference.
 */
public interface PGTimerControl {

    boolean getBGChangeStatus(Long curCom, Long difTime);
    void setBGChangeTimer(Long curCom);

    boolean getServerConnectStatus(Long curCom, Long difTime);
    void setServerConnectTimer(Long curCom);

    boolean getAdsShowStatus(Long curCom, Long difTime);
    void setAdsShowTimer(Long curCom);

    boolean getAdsHideStatus(Long curCom, Long difTime);
    void setAdsHideTimer(Long curCom);

}
