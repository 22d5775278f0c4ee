/*
 * Runs a live wallpaper that paints a background picture scaled to cover the screen and, on a
 * timer, overlays an ads picture that a tap can open in a browser. The engine scans a local
 * pictures directory and groups files by the underscore-separated parts of their names into
 * background entries and ads entries; it drops background entries lacking a landscape or portrait
 * file, and it copies config.txt into stored timing preferences. Every frame first runs
 * checkTimer, which rotates the background, shows or hides the ads, or asks the server for a file
 * list. When a reply is flagged, DownloadFileFromUrl fetches the listed files in the background
 * and then sets a flag that makes the next check rebuild the lists. The service fields
 * networkCommunication and dirFiles are shared by the engine and the download task.
 */
package ru.sytalin.pglivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.sytalin.pglivewallpaper.common.FileTypes;
import ru.sytalin.pglivewallpaper.common.MD5Checksum;
import ru.sytalin.pglivewallpaper.common.PGHttpClient;
import ru.sytalin.pglivewallpaper.common.PGTimerControl;
import ru.sytalin.pglivewallpaper.common.PictureLW;
import ru.sytalin.pglivewallpaper.common.PicturesCommonFunctional;

/**
 * Here we create a Wallpaper Picture based on the Wallpaper Service class and the Shared Preference listener.
 */
public class LWService extends WallpaperService
{
    /**
     * Each new engine replaces this instance in its constructor. Its flags (query received,
     * downloading, refill lists) hand control between the server request, the download task and
     * the list rebuild in checkTimer.
     */
    public PGControlNetworkCommunicationImpl networkCommunication;
    /**
     * Each file key from the server list is appended to this base unchanged, so keys must be names
     * relative to it.
     */
    public final String urlFiles = "https://wallpapers.example/livewallpaper/pic/";
    /**
     * Path of the pictures directory with a trailing slash. fillListPictures sets it only when the
     * directory exists, so it stays null before that, and the download task then writes nothing.
     */
    public String dirFiles;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * This is called when LWS is enabled to run the engine for the first time.
     */
    @Override
    public Engine onCreateEngine()
    {
        // Each call builds a fresh engine whose constructor reads preferences, scans the pictures
        // directory and loads the first background.
        return new PictureLWEngine();
    }

    /**
     * Downloads the listed files from the server into the pictures directory.
     */
    class DownloadFileFromUrl extends AsyncTask<HashMap<String, String>, Void, String>
    {

        /**
         * Runs on a worker thread. Only the first map passed to execute is read, and only its keys
         * matter: each key is both the URL suffix and the local file name, and the values are
         * ignored. The result is the total number of bytes read, as a string.
         */
        @Override
        protected String doInBackground(HashMap<String, String>... arrHMfilesList)
        {
            // The total includes bytes of files that are later deleted as incomplete.
            Integer countBytes = 0;

            // With no pictures directory known, the task ends at once and reports "0".
            if ( dirFiles == null )
            {
                return countBytes.toString();
            }

            HashMap<String, String> filesList = arrHMfilesList[0];

            for (Map.Entry<String, String> entry : filesList.entrySet())
            {
                try
                {
                    File file = new File(dirFiles+entry.getKey());
                    // Canonical resolution turns a key such as "../x" into a path outside the
                    // pictures directory, and such a key is skipped rather than written.
                    if ( !isInsideFilesDir(file) )
                    {
                        continue;
                    }

                    URL url = new URL(urlFiles + entry.getKey());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    // The connection stream is buffered in 8 KB blocks and copied to the file in 1
                    // KB chunks.
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                    FileOutputStream fileOutput = new FileOutputStream(file);

                    int bufferLength = 0;
                    int fileLength = 0;
                    boolean complete = false;

                    byte[] buffer = new byte[1024];

                    try
                    {
                        // read returns -1 at the end of the stream, and the loop also ends on a
                        // zero-length read.
                        while ( (bufferLength = inputStream.read(buffer)) > 0)
                        {
                            fileOutput.write(buffer, 0, bufferLength);
                            countBytes += bufferLength;
                            fileLength += bufferLength;
                        }
                        // getContentLength gives -1 when the server sends no length, and any byte
                        // count passes then. With a header of 5000 and 3000 bytes read, complete
                        // stays false. If reading throws, this line is never reached and complete
                        // also stays false.
                        complete = fileLength >= urlConnection.getContentLength();
                    }
                    finally
                    {
                        // The close calls run in finally, so the file and connection are released
                        // even when reading throws. The exception then reaches the outer catch,
                        // which logs it and moves on to the next entry.
                        fileOutput.close();
                        inputStream.close();
                        urlConnection.disconnect();

                        // A download that broke off leaves no truncated file behind.
                        if ( !complete )
                        {
                            file.delete();
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure on one file skips only that file; the loop goes on with the
                    // remaining keys.
                    e.printStackTrace();
                }
            }

            return countBytes.toString();
        }

        private boolean isInsideFilesDir(File file) throws IOException
        {
            // The trailing separator keeps a sibling such as ".../pic2/a" from matching a base of
            // ".../pic". Canonical paths resolve ".." segments and symbolic links before the
            // prefix test.
            String basePath = new File(dirFiles).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }

        @Override
        protected void onPostExecute(String bytes)
        {
            super.onPostExecute(bytes);

            // Runs on the main thread after every file has been tried. Clearing the download flag
            // and raising the refill flag makes the next checkTimer call rebuild the picture lists
            // from the directory.
            networkCommunication.setStatusDownloadFiles(false);
            networkCommunication.setStatusRefillLists(true);
        }
    }

    class PictureLWEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
    {

        /**
         * checkTimer passes the current time and an interval to ask whether each event is due, and
         * resets the matching timer with the current time after acting on it.
         */
        PGTimerControl timerControl;

        /**
         * mPicture only calls drawFrame. drawFrame reposts it every 100 ms while the ads are
         * visible and cancels it otherwise, so the handler is the only source of repeated frames.
         */
        private final Handler mHandler = new Handler();
        private final Runnable mPicture = new Runnable()
        {
            public void run()
            {
                drawFrame();
            }
        };

        private boolean mVisible;
        /**
         * adsVisible decides both whether the overlay is drawn and whether taps are tested.
         * adsClicked allows one accepted tap per showing and is reset when the ads hide.
         */
        private boolean adsVisible;
        private boolean adsClicked;

        private SharedPreferences pref;
        /**
         * The background ID is persisted under "activePictureID" and restored by the constructor.
         * The ads ID is chosen anew on each list rebuild.
         */
        private String activePictureID;
        private String activeAdsPictureID;
        public List<PictureLWImpl> pictureLWList = new ArrayList<PictureLWImpl>();
        public List<AdsPictureLWImpl> adsPictureList = new ArrayList<AdsPictureLWImpl>();
        public Bitmap adsPicture;
        public Bitmap bgPicture;
        /**
         * The request queue lives as long as the engine and is stopped in onDestroy. Each server
         * request hands it to a new PGHttpClientImpl.
         */
        private RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        /**
         * width and height start as the display size and are replaced by the surface size in
         * onSurfaceChanged. Every scaling and placement below uses them.
         */
        int width;
        int height;
        /**
         * xBg holds the horizontal shift that centres the cropped background, and yBg stays 0.
         * xAds starts 380 px left of the screen edge until getAdsPicture places a decoded ads
         * bitmap.
         */
        int xBg;
        int yBg;
        int xAds;
        int yAds;

        /**
         * The constructor for the live picture.
         * Reads the screen size and the preferences, fills the picture lists, restores the stored picture ID
         * ("0" by default) and loads the background Bitmap.
         */

        PictureLWEngine()
        {
            // Replacing the shared object here makes the download task report its flags to the
            // newest engine.
            networkCommunication = new PGControlNetworkCommunicationImpl();

            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;

            adsVisible = false;
            adsClicked = false;
            xAds = -380;
            yAds = height / 2;
            xBg = 0;
            yBg = 0;

            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            try
            {
                // A failed scan is logged and the engine continues with whatever the lists hold at
                // that point. The scan also sets dirFiles and may load the ads bitmap.
                fillListPictures();
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }

            Long curTime = new Date().getTime();

            activePictureID = "0";
            if ( pref != null )
            {
                // The stored ID is used even if that picture is no longer in the list. In that
                // case getBgPicture finds no entry and falls back to the bundled image.
                activePictureID = pref.getString( "activePictureID", "0" );
            }

            // All timers start from the moment the engine is built.
            timerControl = new PGTimerControlImpl( curTime );
            // This must come after the list fill and after reading activePictureID, because
            // getBgPicture looks the active ID up in pictureLWList.
            bgPicture = getPicture("bgPicture");
        }

        /**
         * Returns the stored interval in milliseconds, or a default: one day (86,400,000) for
         * bgChangeTime and adsShowTime, 10,000 for adsHideTime and 60,000 for scTime. Any other
         * name returns null. An int such as 86400 multiplied by the Long 1000 is computed as a
         * long.
         */
        private Long getLongPreferenceValue(String valueName)
        {
            Long value = null;
            Long defaultVal = 1000L;

            if ( valueName.equals("bgChangeTime") )
            {
                value = pref.getLong( valueName, 24*60*60 * defaultVal );
            }
            else if ( valueName.equals("adsShowTime") )
            {
                value = pref.getLong( valueName, 24*60*60 * defaultVal );
            }
            else if ( valueName.equals("adsHideTime") )
            {
                value = pref.getLong( valueName, 10 * defaultVal );
            }
            else if ( valueName.equals("scTime") )
            {
                value = pref.getLong( valueName, 60 * defaultVal );
            }

            return value;
        }

        /**
         * Values below 1000 are taken as days and values of 1000 or more as milliseconds already.
         * For example 2 becomes 172,800,000, 10 becomes 864,000,000, and 1500 stays 1500.
         */
        protected Long getValueOnMillis(Long valDays)
        {
            Long value = valDays;

            if ( valDays < 1000L)
            {
                value = valDays * 24 * 60 * 60 * 1000;
            }

            return value;
        }

        /**
         * Looks up the active ID in the background list. For an entry whose ID is not "0", it
         * takes the landscape file when the width exceeds the height and the portrait file
         * otherwise, so a square screen gets portrait. It then searches the pictures directory for
         * that exact name and decodes it.
         */
        private Bitmap getBgPicture()
        {
            Bitmap bmp = null;

            PictureLWImpl pictureLW = getPictureObject(activePictureID, pictureLWList);

            if ( pictureLW != null )
            {
                if( !pictureLW.getPictureID().equals("0") )
                {
                    FileTypes pictureOrientation = (width > height)? FileTypes.LAND : FileTypes.PORT;
                    String picFileName = pictureLW.getFilePath( pictureOrientation );

                    if ( picFileName != null )
                    {
                        boolean existFile = false;
                        File file = PicturesCommonFunctional.getOutputMediaFile(getApplicationContext());

                        if ( file != null )
                        {
                            if ( file.exists() && file.isDirectory() )
                            {
                                File[] picFiles = file.listFiles();

                                // The name match is exact and case-sensitive on the file name
                                // alone, not the path.
                                for (int i = 0; i < picFiles.length; i++)
                                {
                                    String fullFName = picFiles[i].getName();
                                    if (fullFName.equals(picFileName))
                                    {
                                        file = picFiles[i];
                                        existFile = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (existFile)
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bmp = BitmapFactory.decodeFile(file.getPath(), options);
                        }
                        else
                        {
                            // The entry names a file that the directory no longer lists, so the
                            // bundled image is used.
                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
                        }
                    }
                }
            }

            // No entry, ID "0", a missing file name or a decode that returned null all end here.
            // Callers therefore get the bundled image whenever no picture was decoded.
            if ( bmp == null )
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg1, options);
            }

            return bmp;
        }

        /**
         * Returns null when there is no active ads entry, dirFiles is null, the file is not listed
         * or decoding fails. On success it also moves xAds and yAds to the place the entry
         * computes from the screen and bitmap sizes.
         */
        private Bitmap getAdsPicture()
        {
            Bitmap bmp = null;

            AdsPictureLWImpl pictureLW = getPictureObject(activeAdsPictureID, adsPictureList);

            if ( pictureLW != null )
            {
                boolean existFile = false;
                // The ADS file holds the image, and the DESC JSON of the same ID supplied the
                // placement and link read here and on a tap.
                String picFileName = pictureLW.getFilePath( FileTypes.ADS );
                File file = null;

                if( dirFiles != null )
                {
                    file = new File(dirFiles);

                    if ( file.exists() && file.isDirectory() )
                    {
                        File[] picFiles = file.listFiles();

                        for (int i = 0; i < picFiles.length; i++)
                        {
                            if (picFiles[i].getName().equals(picFileName))
                            {
                                file = picFiles[i];
                                existFile = true;
                                break;
                            }
                        }
                    }

                    if ( existFile )
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bmp = BitmapFactory.decodeFile(file.getPath(), options);

                        if ( bmp != null )
                        {
                            xAds = pictureLW.getXPlace( width, bmp.getWidth() );
                            yAds = pictureLW.getYPlace( height, bmp.getHeight() );
                        }
                    }
                }
            }
            return bmp;
        }

        /**
         * "bgPicture" loads, scales and centres the background. Any other string loads the ads
         * picture unscaled.
         */
        private Bitmap getPicture(String strObject)
        {
            Bitmap bmp;

            if ( strObject.equals("bgPicture") )
            {
                bmp = getBgPicture();
                bmp = getResizedBitmap(bmp);

                // After cover scaling one side matches the screen and the other side is at least
                // as large. For example, a width of 1080 and a scaled width of 1440 give rW 360
                // and xBg -180, which centres the image horizontally. Vertical excess is never
                // shifted, so it is cropped at the bottom.
                int rW = bmp.getWidth() - width;
                int rH = bmp.getHeight() - height;

                if ( rW != 0 )
                {
                    xBg = (rW*(-1))/2;
                }
                else
                {
                    xBg = 0;
                }
            }
            else
            {
                bmp = getAdsPicture();
            }

            return bmp;
        }

        /**
         * Uses the larger of the two scale factors for both axes, so the result covers the screen
         * in both directions without distortion. For a 1080x1920 screen and a 1000x1000 bitmap,
         * the factors are 1.08 and 1.92, and both become 1.92, giving a 1920x1920 bitmap.
         */
        public Bitmap getResizedBitmap(Bitmap bm)
        {
            int bmpWidth = bm.getWidth();
            int bmpHeight = bm.getHeight();

            float scaleWidth = ((float) width) / bmpWidth;
            float scaleHeight = ((float) height) / bmpHeight;

            if ( scaleWidth > scaleHeight )
            {
                scaleHeight = scaleWidth;
            }
            else
            {
                scaleWidth = scaleHeight;
            }

            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();

            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, bmpWidth, bmpHeight, matrix, false);

            return resizedBitmap;
        }

        /**
         * Lines are joined without separators, which keeps JSON content intact. On an IOException
         * the text read so far is returned, and an empty string then makes the JSONObject parse in
         * the caller throw.
         */
        public String readFileAsString(File filePath)
        {
            StringBuilder fileData = new StringBuilder();
            try
            {
                BufferedReader in = new BufferedReader(new FileReader(filePath));
                String line;

                while((line = in.readLine()) != null )
                {
                    fileData.append(line);
                }

                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return fileData.toString();
        }

        /**
         * Rebuilds both lists from scratch on each call. Names are split at the first dot and the
         * stem at underscores into ID, kind or orientation, and language. For example,
         * "12_land_en.jpg" gives ID 12, land, en. "5_ads.png" and "5_desc.txt" form one ads entry
         * with ID 5. "config.txt" has only one part, so it falls to the config branch.
         */
        private void fillListPictures() throws Exception
        {
            pictureLWList.clear();
            adsPictureList.clear();
            String langSystem = PicturesCommonFunctional.getCurrentLanguage();

            // The no-argument entry is added first, so it sits at index 0 unless the removal loop
            // below drops it.
            pictureLWList.add(new PictureLWImpl());

            File file = PicturesCommonFunctional.getOutputMediaFile(getApplicationContext());

            if ( file != null )
            {
                if ( file.exists() && file.isDirectory() )
                {
                    // The shared directory path is set only here, and only when the directory
                    // exists.
                    dirFiles = file.getPath() + "/";
                    File[] picFiles = file.listFiles();

                    for (int i = 0; i < picFiles.length; i++)
                    {
                        String fnameid = "";
                        String fname = "";
                        String fend = "";
                        String pathFName = "";
                        String fullFName = "";
                        String orient = "";
                        String langCode = "";
                        String md5Hash = "";
                        FileTypes fileType;

                        fullFName = picFiles[i].getName();
                        pathFName = dirFiles + fullFName;

                        // The first dot splits the name: "a.b.jpg" gives the stem "a" and the
                        // extension "b.jpg".
                        int dotPosition = fullFName.indexOf(".");

                        fname = fullFName.substring(0, dotPosition);
                        fend = fullFName.substring(dotPosition + 1);

                        String[] parsFName = fname.split("_");

                        // A checksum is computed for every file, config.txt included, before its
                        // kind is known.
                        md5Hash = MD5Checksum.getMD5Checksum( pathFName );
                        int numParam = 0;

                        // Parts after the third are ignored, and a missing part leaves that field
                        // empty.
                        for ( String paramValue : parsFName )
                        {
                            numParam++;

                            if ( numParam == 1 )
                            {
                                fnameid = paramValue;
                            }
                            else if ( numParam == 2 )
                            {
                                orient = paramValue;
                            }
                            else if ( numParam == 3 )
                            {
                                langCode = paramValue;
                            }
                        }

                        if ( fnameid.length() > 0 && orient.length() > 0 )
                        {

                            if ( !orient.equals("ads") && !orient.equals("desc") )
                            {
                                // An orientation other than land or port, such as "sq", leaves
                                // curOrient null.
                                FileTypes curOrient = null;

                                if (orient.equals("land"))
                                {
                                    curOrient = FileTypes.LAND;
                                }
                                else if (orient.equals("port"))
                                {
                                    curOrient = FileTypes.PORT;
                                }

                                // Only files for which getLanguageEquals accepts the system
                                // language and the file's code become background entries.
                                if ( PicturesCommonFunctional.getLanguageEquals(langSystem, langCode) )
                                {

                                    // The land and port files with the same ID merge into one
                                    // entry, each through its own orientation slot.
                                    PictureLWImpl pictureLW = getPictureObject(fnameid, pictureLWList);

                                    if (null == pictureLW)
                                    {
                                        pictureLWList.add(new PictureLWImpl(fnameid, fullFName, md5Hash, curOrient));
                                    }
                                    else
                                    {
                                        pictureLW.setFilePath(fullFName, md5Hash, curOrient);
                                    }
                                }
                            }
                            else
                            {
                                // Here the extension alone decides the type: any .txt file is a
                                // description, so "5_ads.txt" counts as DESC, and any other
                                // extension counts as an ads image.
                                if ( fend.equals("txt") )
                                {
                                    fileType = FileTypes.DESC;
                                }
                                else
                                {
                                    fileType = FileTypes.ADS;
                                }

                                AdsPictureLWImpl pictureLW = getPictureObject(fnameid, adsPictureList);

                                if ( null == pictureLW )
                                {
                                    pictureLW = new AdsPictureLWImpl( fnameid, fullFName, md5Hash, fileType );
                                    adsPictureList.add( pictureLW );
                                }
                                else
                                {
                                    pictureLW.setFilePath(fullFName, md5Hash, fileType);
                                }

                                // link, xPoint, yPoint and state are all read as strings. A
                                // missing key leaves that property of the entry unchanged.
                                if (fileType == FileTypes.DESC)
                                {
                                    String jsonData = readFileAsString(picFiles[i]);
                                    JSONObject jsonObject = new JSONObject(jsonData);

                                    if (jsonObject.has("link"))
                                    {
                                        pictureLW.setLinkAds( jsonObject.getString("link") );
                                    }

                                    if (jsonObject.has("xPoint"))
                                    {
                                        pictureLW.setXPlace( jsonObject.getString("xPoint") );
                                    }

                                    if (jsonObject.has("yPoint"))
                                    {
                                        pictureLW.setYPlace( jsonObject.getString("yPoint") );
                                    }

                                    if (jsonObject.has("state"))
                                    {
                                        pictureLW.setAdsState( jsonObject.getString("state") );
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Each present key goes through getValueOnMillis, so small numbers
                            // mean days. An absent key keeps the value already stored, or its
                            // default. apply updates the in-memory preferences at once, so the
                            // next checkTimer call already reads the new intervals.
                            if ( fullFName.equals("config.txt") )
                            {
                                Long timeToAdsShow = getLongPreferenceValue("adsShowTime");
                                Long timeToAdsHide = getLongPreferenceValue("adsHideTime");
                                Long timeToServerConnect = getLongPreferenceValue("scTime");

                                String jsonData = readFileAsString(picFiles[i]);
                                JSONObject jsonObject = new JSONObject(jsonData);

                                if (jsonObject.has("adsshow"))
                                {
                                    timeToAdsShow = getValueOnMillis( jsonObject.getLong("adsshow") );
                                }

                                if (jsonObject.has("adshide"))
                                {
                                    timeToAdsHide = getValueOnMillis( jsonObject.getLong("adshide") );
                                }

                                if (jsonObject.has("updatetime"))
                                {
                                    timeToServerConnect = getValueOnMillis( jsonObject.getLong("updatetime") );
                                }

                                SharedPreferences.Editor prefsEditor = pref.edit();
                                prefsEditor.putLong( "adsShowTime", timeToAdsShow );
                                prefsEditor.putLong( "adsHideTime", timeToAdsHide );
                                prefsEditor.putLong( "scTime", timeToServerConnect );
                                prefsEditor.apply();
                            }
                        }
                    }

                    //Проходим по всемуфайлам обоев и удаляем те которые не имеют все файлы для различных ориентаций
                    for (int ind = pictureLWList.size() - 1; ind > -1; ind--)
                    {
                        PictureLWImpl pictureLW = pictureLWList.get(ind);

                        if ((null == pictureLW.getFilePath( FileTypes.LAND )) || (null == pictureLW.getFilePath( FileTypes.PORT )))
                        {
                            // Walking from the end means removing an entry does not shift the
                            // indices still to be visited.
                            pictureLWList.remove( ind );
                        }
                    }
                }
            }

            // Only the first ads entry is considered. If adsWorked is false, every ads entry is
            // dropped. getPicture reads activeAdsPictureID, so it has to run after the assignment.
            if ( adsPictureList.size() > 0 )
            {
                if ( adsPictureList.get(0).adsWorked() )
                {
                    activeAdsPictureID = adsPictureList.get(0).getPictureID();

                    SharedPreferences.Editor prefsEditor = pref.edit();
                    prefsEditor.putString( "activeAdsPictureID", activeAdsPictureID );
                    prefsEditor.apply();
                    adsPicture = getPicture("adsPicture");
                }
                else
                {
                    adsPictureList.clear();
                    activeAdsPictureID = null;
                    adsPicture = null;
                }
            }
            else
            {
                activeAdsPictureID = null;
                adsPicture = null;
            }
        }

        /**
         * Linear search that returns the first entry whose ID equals pID, or null when none
         * matches.
         */
        private <T extends PictureLW> T getPictureObject(String pID, List<T> list)
        {
            T picObj = null;

            for( T curObj : list )
            {
                if( curObj.getPictureID().equals(pID) )
                {
                    picObj = curObj;
                    break;
                }
            }

            return picObj;
        }

        /**
         * Uses the app folder on external storage when it is mounted and the internal files
         * directory otherwise, and creates it if needed. It returns null when the directory cannot
         * be created.
         */
        protected File getOutputMediaFile(){

            File mediaStorageDir = null;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + "Android/data/"
                        + getApplicationContext().getPackageName()
                        + "/Files/pic");
            }
            else
            {
                mediaStorageDir = new File(getApplicationContext().getFilesDir().toString() + "/pic");
            }

            if (! mediaStorageDir.exists() )
            {
                if (! mediaStorageDir.mkdirs())
                {
                    mediaStorageDir = null;
                }
            }

            return mediaStorageDir;
        }

        /**
         * Checks the timers, draws the background and, when visible, the ads picture.
         * While the ads picture is shown the frame is redrawn every 100 ms.
         */

        private void drawFrame()
        {

            // The timers are checked before the canvas is locked, so a background swap or ads
            // toggle appears in this same frame.
            final SurfaceHolder holder = getSurfaceHolder();

            checkTimer();

            Canvas c = null;
            try
            {
                c = holder.lockCanvas();
                if (c != null) {
                    // Painting black first clears the previous frame wherever the background
                    // bitmap does not reach.
                    c.drawColor(Color.BLACK);
                    c.drawBitmap(bgPicture, xBg, yBg, null);
                    if ( adsVisible && (adsPicture != null))
                    {
                        c.drawBitmap(adsPicture, xAds, yAds, null);
                    }
                }
            }
            finally
            {
                // The canvas is posted only if the lock succeeded. lockCanvas returns null when no
                // surface is available.
                if (c != null) holder.unlockCanvasAndPost(c);
            }

            // Reschedule the next redraw
            mHandler.removeCallbacks(mPicture);

            // Without visible ads nothing is reposted. The next frame, and with it the next timer
            // check, then waits for an offset, visibility or surface change.
            if (adsVisible)
            {
                mHandler.postDelayed(mPicture, 100);
            }
        }

        /**
         * Handles network flags first and then at most one timed event per call, in this priority:
         * background change, ads show, ads hide, server contact. After that comes the only_one_bg
         * pinning, which can rebuild the lists again.
         */
        private void checkTimer()
        {
            Long curTime = new Date().getTime();

            Long timeToBGChange = getLongPreferenceValue("bgChangeTime");
            Long timeToAdsShow = getLongPreferenceValue("adsShowTime");
            Long timeToAdsHide = getLongPreferenceValue("adsHideTime");
            Long timeToServerConnect = getLongPreferenceValue("scTime");

            if ( networkCommunication.getResultProcess() )
            {
                if ( networkCommunication.getStatusQueryReceived() )
                {
                    // The query flag is cleared and the download flag raised before the task
                    // starts. This keeps the same reply from starting a second download and blocks
                    // new server requests meanwhile.
                    networkCommunication.setStatusQueryReceived(false);
                    networkCommunication.setStatusDownloadFiles(true);

                    DownloadFileFromUrl fileThread = new DownloadFileFromUrl();
                    fileThread.execute(networkCommunication.getFilesList());
                }

                // Raised by the download task when it finishes. The rebuild picks up the newly
                // written files and reloads the ads bitmap.
                if ( networkCommunication.getStatusRefillLists() )
                {
                    try
                    {
                        fillListPictures();
                    }
                    catch ( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    networkCommunication.setStatusRefillLists(false);
                }
            }

            // Rotation needs more than one entry and only_one_bg switched off. If the active ID is
            // not in the list, curIndex stays 0 and the rotation moves to index 1. With three
            // entries and the active one at index 2, the rotation wraps to 0.
            if ( (timerControl.getBGChangeStatus(curTime, timeToBGChange)) && (pictureLWList.size() > 1) && !pref.getBoolean("only_one_bg", false) )
            {
                int curIndex = 0;

                for ( int i = 0; i < pictureLWList.size(); i++ )
                {
                    if ( pictureLWList.get(i).getPictureID().equals(activePictureID) )
                    {
                        curIndex = i;
                        break;
                    }
                }

                if ( curIndex < (pictureLWList.size() - 1) )
                {
                    curIndex++;
                }
                else
                {
                    curIndex = 0;
                }

                activePictureID = pictureLWList.get(curIndex).getPictureID();

                SharedPreferences.Editor prefsEditor = pref.edit();
                prefsEditor.putString( "activePictureID", activePictureID );
                prefsEditor.apply();
                bgPicture = getPicture("bgPicture");

                timerControl.setBGChangeTimer( curTime );
            }
            else if ( !adsVisible && timerControl.getAdsShowStatus(curTime, timeToAdsShow) )
            {
                if ( !pref.getBoolean("hide_ads", false) )
                {
                    // hide_ads keeps the overlay off, but the hide timer below is still reset.
                    adsVisible = true;
                }
                timerControl.setAdsHideTimer( curTime );
            }
            else if ( adsVisible && timerControl.getAdsHideStatus(curTime, timeToAdsHide) )
            {
                // Clearing adsClicked lets the next showing accept a tap again. The show timer
                // restarts, so the next appearance waits a full adsShowTime.
                adsVisible = false;
                adsClicked = false;
                timerControl.setAdsShowTimer( curTime );
            }
            else if ( timerControl.getServerConnectStatus(curTime, timeToServerConnect) )
            {
                // No request is sent while a download or rebuild is pending. The timer is reset
                // either way, so the next attempt waits a full scTime.
                if ( !networkCommunication.getStatusDownloadFiles() && !networkCommunication.getStatusRefillLists())
                {
                    requestServer();
                }
                timerControl.setServerConnectTimer(curTime);
            }

            // Pins the background to the bg_id preference. Each mismatch rebuilds the lists first
            // so that newly downloaded pictures can be found. The method returns early when the
            // list is empty or bg_id is empty. If bg_id is not listed, the entry at index 0 is
            // used.
            if ( pref.getBoolean("only_one_bg", false) )
            {
                if ( !activePictureID.equals(pref.getString("bg_id", "0")) )
                {
                    try
                    {
                        fillListPictures();
                    }
                    catch ( Exception ex )
                    {
                        ex.printStackTrace();
                    }

                    if (pictureLWList.size() == 0)
                    {
                        return;
                    }
                    String newPictureID = pref.getString("bg_id", "");
                    if (newPictureID != null)
                    {
                        if (newPictureID.equals(""))
                        {
                            return;
                        }
                    }
                    int curIndex = 0;
                    for ( int i = 0; i < pictureLWList.size(); i++ )
                    {
                        if ( pictureLWList.get(i).getPictureID().equals(newPictureID) )
                        {
                            curIndex = i;
                            break;
                        }
                    }
                    activePictureID = pictureLWList.get(curIndex).getPictureID();
                    SharedPreferences.Editor prefsEditor = pref.edit();
                    prefsEditor.putString("activePictureID", activePictureID);
                    prefsEditor.apply();
                    bgPicture = getPicture("bgPicture");

                }
            }
        }

        /**
         * Builds the request from the current lists and system language in the shared object, then
         * posts its file list through a new client. The client receives the queue and the same
         * shared object.
         */
        private void requestServer()
        {
            if ( !networkCommunication.getStatusDownloadFiles() )
            {
                String langSystem = PicturesCommonFunctional.getCurrentLanguage();

                networkCommunication.setServerRequest(pictureLWList, adsPictureList, langSystem);

                PGHttpClient pgHttpClient = new PGHttpClientImpl( queue, networkCommunication );
                pgHttpClient.postData( networkCommunication.getFilesList() );
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels)
        {
            // Redraws when the home screen scrolls. The offsets themselves are ignored because the
            // background is always drawn at xBg, yBg.
            drawFrame();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            super.onTouchEvent(event);

            if ( adsVisible && !adsClicked )
            {
                if ( adsPicture != null )
                {
                    int xTap = (int) event.getX();
                    int yTap = (int) event.getY();

                    // The test uses strict inequalities, so edges do not count: with xAds 100 and
                    // a width of 200, only x values from 101 to 299 hit.
                    if ( (xAds < xTap) && (yAds < yTap) && (xTap < (xAds + adsPicture.getWidth())) && (yTap < (yAds + adsPicture.getHeight())))
                    {
                        // The tap is marked as used before the link lookup, so a second tap in the
                        // same showing does nothing even when no link is found.
                        adsClicked = true;

                        String link = null;

                        for (int i = 0; i < adsPictureList.size(); i++)
                        {
                            if ( adsPictureList.get(i).getPictureID().equals( activeAdsPictureID ) )
                            {
                                link = adsPictureList.get(i).getLinkAds();

                                break;
                            }
                        }

                        if (link != null)
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            // Starting an activity from a service context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(browserIntent);
                        }
                    }
                }
            }

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Showing draws a frame, which restarts the 100 ms loop if the ads are visible. Hiding
            // cancels any pending frame.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mPicture);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the request queue created with this engine.
            queue.stop();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            // A pending frame is cancelled so that drawFrame never runs against a destroyed
            // surface.
            mHandler.removeCallbacks(mPicture);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int widthNew, int heightNew) {

            // The new surface size replaces the display metrics. A rotation makes getBgPicture
            // choose the other orientation file.
            width = widthNew;
            height = heightNew;

            // The ads picture is moved back to mid-height. getAdsPicture below overwrites xAds and
            // yAds only when an ads bitmap decodes.
            yAds = height / 2;

            bgPicture = getPicture("bgPicture");
            adsPicture = getPicture("adsPicture");
            drawFrame();
        }
    }
}
