/*
 * Keeps four last-event times (background change, ad show, ad hide, server connect). The
 * constructor sets all four to the same value. Each status method reports whether strictly more
 * than a given interval has passed since its time, and callers reset a timer with its setter after
 * acting. Times and intervals must use the same unit.
 */
package ru.sytalin.pglivewallpaper;

import ru.sytalin.pglivewallpaper.common.PGTimerControl;

public class PGTimerControlImpl implements PGTimerControl {
	/**
	 * Boxed Longs are unboxed in the status methods, so none of these may be null when a status is
	 * asked for.
	 */
	private Long lastTimeToBGChange, lastTimeToAdsShow, lastTimeToAdsHide;
	private Long lastTimeToServerConnect;
	
	public PGTimerControlImpl(Long lastTimeControl) {
		setBGChangeTimer(lastTimeControl);
		setAdsShowTimer(lastTimeControl);
		setAdsHideTimer(lastTimeControl);
		setServerConnectTimer(lastTimeControl);
	}
	@Override
	public void setBGChangeTimer(Long lastTimeControl) {
		lastTimeToBGChange = lastTimeControl;
	}
	@Override
	public void setAdsShowTimer(Long lastTimeControl) {
		lastTimeToAdsShow = lastTimeControl;
	}
	@Override
	public void setAdsHideTimer(Long lastTimeControl) {
		lastTimeToAdsHide = lastTimeControl;
	}

  @Override
	public void setServerConnectTimer(Long lastTimeControl) {
		lastTimeToServerConnect = lastTimeControl;
	}
	@Override
	public boolean getBGChangeStatus(Long curTime, Long timerValue) {
		Long delta = (curTime - lastTimeToBGChange);
		// Strict comparison, for example last 1000, interval 5000: at 6000 the delta is 5000, so
		// the result is false, and at 6001 it is true.
		return (delta.compareTo(timerValue) > 0 ? true : false);
	}
	@Override
	public boolean getAdsShowStatus(Long curTime, Long timerValue) {
		Long delta = (curTime - lastTimeToAdsShow);
		// Same strict test as the background timer, done here by unboxing with >.
		return (delta > timerValue ? true : false);
	}
	@Override
	public boolean getAdsHideStatus(Long curTime, Long timerValue) {
		Long delta = (curTime - lastTimeToAdsHide);
		return (delta > timerValue ? true : false);
	}

	@Override
	public boolean getServerConnectStatus(Long curTime, Long timerValue) {
		Long delta = (curTime - lastTimeToServerConnect);
		return (delta > timerValue ? true : false);
	}


}
