/*
 * Describes one wallpaper picture by ID with optional landscape and portrait file paths and their
 * MD5 hashes. The no-argument constructor makes an internal picture with ID "0" and no files. The
 * other constructor makes an external picture and fills one orientation. getPictureStorageStatus
 * returns the internal flag, which the network code uses to leave internal pictures out of
 * requests.
 */
package ru.sytalin.pglivewallpaper;

import ru.sytalin.pglivewallpaper.common.FileTypes;
import ru.sytalin.pglivewallpaper.common.PictureLW;

public class PictureLWImpl implements PictureLW {
    private String pictureID;
	private String filePathLand = null;
	private String filePathPort = null;
	private String md5FileLand = null;
	private String md5FilePort = null;
	private boolean isInternalPicture;

    public PictureLWImpl() {
		this.setPictureID("0");
		this.isInternalPicture = true;
    }

	public PictureLWImpl(String picID, String fPath, String md5Hash, FileTypes pictureOrient) {
		this.setPictureID(picID);
		this.isInternalPicture = false;
		this.setFilePath(fPath,md5Hash,pictureOrient);
    }

	@Override
	public String getPictureID() {
		return this.pictureID;
	}

	@Override
	public void setPictureID(String picID) {
		this.pictureID = picID;
	}
	
	@Override
	public boolean getPictureStorageStatus() {
		return this.isInternalPicture;
	}

	
	/**
	 * Any type other than LAND or PORT is ignored and nothing is stored.
	 */
	public void setFilePath(String fPath, String md5Hash, FileTypes pictureOrient) {
		if (pictureOrient == FileTypes.LAND) {
			this.filePathLand = fPath;
			this.md5FileLand = md5Hash;
		} else if (pictureOrient == FileTypes.PORT) {
			this.filePathPort = fPath;
			this.md5FilePort = md5Hash;
		}
	}

	public String getFilePath(FileTypes pictureOrient) {
		String filePath;
		// Any type other than LAND, including null, returns the portrait path.
		filePath = (pictureOrient == FileTypes.LAND) ? this.filePathLand : this.filePathPort;
		return filePath;
	}

	public String getMd5File(FileTypes pictureOrient) {
		String md5Hash;
		// Unlike getFilePath, a null type throws NullPointerException here because equals is
		// called on it. Any other non-LAND type returns the portrait hash.
		md5Hash = (pictureOrient.equals(FileTypes.LAND)) ? this.md5FileLand : this.md5FilePort;
		return md5Hash;
	}

}
