/*
 * Holds the state of one exchange with the server: three status flags and one map that serves as
 * both the request body and the parsed reply. setServerRequest fills the map with file paths and
 * MD5 values for pictures whose storage status is false, plus an optional language entry, and a
 * caller reads it back with getFilesList. setServerResponce clears the same map and refills it
 * from the server's JSON, so the request entries are gone once a reply arrives. getResultProcess
 * is true when any of the three flags is set.
 */
package ru.sytalin.pglivewallpaper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.sytalin.pglivewallpaper.common.FileTypes;
import ru.sytalin.pglivewallpaper.common.PGControlNetworkCommucation;

public class PGControlNetworkCommunicationImpl implements PGControlNetworkCommucation {
	private boolean statusQueryReceived = false;
	private boolean statusDownloadFiles = false;
	private boolean statusRefillLists = false;
	/**
	 * getFilesList returns this map itself, so callers see every later clear and refill.
	 */
	private HashMap<String,String> filesList = new HashMap<String,String>();

	@Override
	public boolean getResultProcess() {
		return (this.statusQueryReceived || this.statusDownloadFiles || this.statusRefillLists);
	}
	@Override
	public boolean getStatusQueryReceived() {
		return this.statusQueryReceived;
	}
	@Override
	public boolean getStatusDownloadFiles() {
		return this.statusDownloadFiles;
	}
	@Override
	public void setStatusQueryReceived(boolean status) {
		this.statusQueryReceived = status;
	}
	@Override
	public void setStatusDownloadFiles(boolean status) {
		this.statusDownloadFiles = status;
	}

  @Override
	public void setServerResponce(JSONObject jsonObject) throws JSONException {
		// Clearing first leaves no keys from an earlier request or reply mixed into the new
		// contents.
		filesList.clear();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
		    String info = iterator.next();
		    // Each value is read as a string. If a read throws JSONException, it leaves the method
		    // and the entries added before it stay in the map.
		    String md5Val = jsonObject.getString(info);

			this.filesList.put(info, md5Val);
		}
	}

	public void setServerRequest(List<PictureLWImpl> picLW, List<AdsPictureLWImpl> adsLWList, String langSystem) {
		this.filesList.clear();
		for (PictureLWImpl pictureLW : picLW) {
			// Only pictures whose storage status is false are sent, which for PictureLWImpl means
			// those made with a file path rather than the built-in default.
			if (!pictureLW.getPictureStorageStatus()) {
				String key, value;
				key = pictureLW.getFilePath(FileTypes.LAND);
				value = pictureLW.getMd5File(FileTypes.LAND);
				// A null path is skipped, but a null MD5 is stored as the value, which HashMap
				// allows.
				if (key != null) {
					this.filesList.put(key, value);
				}

				key = pictureLW.getFilePath(FileTypes.PORT);
				value = pictureLW.getMd5File(FileTypes.PORT);
				if (key != null) {
					this.filesList.put(key, value);
				}
			}
		}
        // Ad pictures add their ADS and DESC files. Keys are paths, so a path already added is
        // overwritten with the newer MD5.
        for (AdsPictureLWImpl pictureLW : adsLWList) {
            if (!pictureLW.getPictureStorageStatus()) {
                String key, value;
                key = pictureLW.getFilePath(FileTypes.ADS);
                value = pictureLW.getMd5File(FileTypes.ADS);
                if (key != null) {
                    this.filesList.put(key, value);
                }
                key = pictureLW.getFilePath(FileTypes.DESC);
                value = pictureLW.getMd5File(FileTypes.DESC);
                if (key != null) {
                    this.filesList.put(key, value);
                }
            }
        }
        // The language shares the map with file paths under the key "langSystem", so a file path
        // equal to that key would be replaced.
        if (langSystem != null) {
				this.filesList.put("langSystem", langSystem);
		}
	}

	public HashMap<String,String> getFilesList() {
		return filesList;
	}

	public boolean getStatusRefillLists() {
		return this.statusRefillLists;
	}

	public void setStatusRefillLists(boolean status) {
		this.statusRefillLists = status;
	}

}
