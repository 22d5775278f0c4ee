/*
 * Holds one ad picture's file paths, MD5 hashes, link, state and screen placement. Paths and
 * hashes are stored in two slots chosen by FileTypes: DESC fills the description slot, ADS the
 * picture slot, and setFilePath ignores any other type. setXPlace and setYPlace turn place names
 * into codes 1 to 3, which getXPlace and getYPlace later turn into pixel offsets. The no-argument
 * constructor makes an internal picture with ID "0"; the other makes an external one whose state
 * starts as "delete".
 */
package ru.sytalin.pglivewallpaper;

import android.graphics.Rect;

import ru.sytalin.pglivewallpaper.common.FileTypes;
import ru.sytalin.pglivewallpaper.common.PictureLW;

public class AdsPictureLWImpl implements PictureLW {

	private String filePathPic;
	private String filePathDesc;
	private String md5FilePic;
	private String md5FileDesc;
	private String linkAds;
	private String adsState;
	private boolean isInternalPicture;
	private String pictureID;
	private Rect pictureRect;
	private int xPlace;
	private int yPlace;
	
	public AdsPictureLWImpl() {
		md5FilePic = null;
		md5FileDesc = null;
		setPictureID("0");
		isInternalPicture = true;
	}
	
	/**
	 * Fills only the slot that pictureOrient selects; the other slot's path and hash stay null.
	 */
	public AdsPictureLWImpl(String picNum, String fPath, String md5Hash, FileTypes pictureOrient) {
		setPictureID(picNum);
		isInternalPicture = false;
		setFilePath(fPath, md5Hash, pictureOrient);
		setAdsState("delete");
	}
	
	@Override
	public void setPictureID(String picNum) {
		pictureID = picNum;
	}
	
	@Override
	public String getPictureID() {
		return pictureID;
	}

	@Override
	public boolean getPictureStorageStatus() {
		return isInternalPicture;
	}

	public void setFilePath(String fPath, String md5Hash, FileTypes pictureOrient) {
		
		if (pictureOrient == FileTypes.DESC) {
			filePathDesc = fPath;
			md5FileDesc = md5Hash;
		} else if (pictureOrient == FileTypes.ADS){
			filePathPic = fPath;
			md5FilePic = md5Hash;
		}
	}
	
	/**
	 * Every type other than DESC, not just ADS, returns the picture path.
	 */
	public String getFilePath(FileTypes pictureOrient) {
		String pathFile;
		
		if (pictureOrient == FileTypes.DESC) {
			pathFile = filePathDesc;
		} else {
			pathFile = filePathPic;
		}
		
		return pathFile;
	}
	
	/**
	 * Here only ADS selects the picture hash; every other type returns the description hash.
	 */
	public String getMd5File(FileTypes pictureOrient) {
		String md5File;
		
			if (pictureOrient.equals(FileTypes.ADS)) {
				md5File = md5FilePic;
			} else {
				md5File = md5FileDesc;
			}
		
		return md5File;
	}
	
	public void setLinkAds(String stringUrl) {
		linkAds = stringUrl;
	}
	
	public String getLinkAds() {
		return linkAds;
	}
	
	public void setAdsState(String stringState) {
		adsState = stringState;
	}
	
	public boolean adsWorked() {
		return !adsState.equals("delete");
	}
	
	/**
	 * Any name other than "left" or "middle" maps to code 3.
	 */
	public void setXPlace(String placeName) {
		if (placeName.equals("left")) {
			xPlace = 1;
		} else if (placeName.equals("middle")) {
			xPlace = 2;
		} else {
			xPlace = 3;
		}
	}
	
	public void setYPlace(String placeName) {
		if (placeName.equals("top")) {
			yPlace = 1;
		} else if (placeName.equals("middle")) {
			yPlace = 2;
		} else {
			yPlace = 3;
		}
	}
	
	/**
	 * Code 2 centres the picture: screen 1080 and picture 300 give 540 - 150 = 390. Code 3 puts it
	 * against the right edge (780). Code 1 or an unset code gives 0. Integer division drops odd
	 * halves.
	 */
	public Integer getXPlace(int widthScreen, int widthAdsPic) {
		int xValue = 0;
		if (xPlace == 2) {
			xValue = widthScreen / 2 - widthAdsPic / 2;
		} else if (xPlace == 3) {
			xValue = widthScreen - widthAdsPic;
		}
		return xValue;
	}
	
	/**
	 * Works like getXPlace, but vertically: height 1920 and picture 400 give 760 for middle and
	 * 1520 for bottom.
	 */
	public Integer getYPlace(int heightScreen, int heightAdsPic) {
		int yValue = 0;
		if (yPlace == 2) {
			yValue = heightScreen / 2 - heightAdsPic / 2;
		} else if (yPlace == 3) {
			yValue = heightScreen - heightAdsPic;
		}
		return yValue;
	}
}
