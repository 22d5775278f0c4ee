package ru.sytalin.pglivewallpaper.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.sytalin.pglivewallpaper.PictureLWImpl;

public final class PicturesCommonFunctional {

    /**
     * Picks the pic directory: external only when storage is mounted and that directory already
     * holds files, otherwise internal. Returns null if the directory can't be created.
     */
    public static File getOutputMediaFile(Context context) {
        File mediaStorageDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // Определяю доступность внешнего накопителя
            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/pic"); // Путь к внешнему хранилищу для хранения фона
            // проверка на существование директории на внешней карте и в случае отсутствия принимается решение хранить фон на внутреннем накопителе
            boolean bExists = mediaStorageDir.exists() && mediaStorageDir.isDirectory() && (mediaStorageDir.listFiles().length > 0);
            if (!bExists)
                mediaStorageDir = new File(context.getFilesDir().toString() + "/pic"); // Если не получилось работать с файлами на наружнем накопителе - переключаемся на внутренний накопитель
        } else
            mediaStorageDir = new File(context.getFilesDir().toString() + "/pic"); // Если не получилось работать с файлами на наружнем накопителе - переключаемся на внутренний накопитель

        // Создаём путь для хранения, если его не существует
        if (!mediaStorageDir.exists())
            if (!mediaStorageDir.mkdirs())
                mediaStorageDir = null;

        return mediaStorageDir;
    }

    /**
     * Builds pictures from names like "12_land_en.jpg": ID 12, LAND, language "en". Only IDs that
     * have both a land and a port file are kept.
     */
    public static ArrayList<PictureLWImpl> fillListPictures(Context context) throws Exception {

        ArrayList<PictureLWImpl> pictureLWList = new ArrayList<>();
        String langSystem = getCurrentLanguage();

        File file = getOutputMediaFile(context); // directory
        if ((file != null) && file.exists() && file.isDirectory()) {
            String dirFiles = file.getPath() + "/";
            File[] picFiles = file.listFiles();

            for (int i = 0; i < picFiles.length; i++) {
                String fullFName = picFiles[i].getName();
                String pathFName = dirFiles + fullFName;

                // The first dot ends the name, so "12_port.v2.jpg" gives "12_port".
                int dotPosition = fullFName.indexOf(".");
                if (dotPosition >= 0) {

                    int numParam = 0;
                    String fname = fullFName.substring(0, dotPosition);
                    String[] parsFName = fname.split("_"); // разбиваю строку с полным именем файла на части, где разделителем является символ нижнего подчеркивания
                    String picID = "";
                    String orient = "";
                    String langCode = "";
                    String md5Hash = "";
                    for (String paramValue : parsFName) {
                        // Parts after the third are ignored, and missing parts stay empty, so a
                        // file with no language part has an empty language code.
                        if (++numParam == 1)
                            picID = paramValue;
                        else if (numParam == 2)
                            orient = paramValue;
                        else if (numParam == 3)
                            langCode = paramValue;
                    }
                    if (picID.length() > 0) {
                        if (orient.length() > 0 && (orient.equals("land") || orient.equals("port"))) {

                            FileTypes curOrient = null;
                            if (orient.equals("land"))
                                curOrient = FileTypes.LAND;
                            else if (orient.equals("port"))
                                curOrient = FileTypes.PORT;

                            // проверка на соответствие языка изображения и текущего языка системы
                            if (getLanguageEquals(langSystem, langCode)) {

                                // A second file with the same ID goes to the existing object, not
                                // to a new entry.
                                PictureLWImpl pictureLW = getPictureObject(picID, pictureLWList);
                                if(pictureLW == null)
                                    pictureLWList.add(new PictureLWImpl(picID, pathFName, md5Hash, curOrient)); // добавляю объект в список изображений
                                else
                                    pictureLW.setFilePath( pathFName, md5Hash, curOrient );
                            }
                        }
                    }
                }
            }
        }
        // сделаный ранее цикл формирования коллекции изображений создал коллекцию объектов с полями, возможно, не полностью корректно заполнеными
        // поэтому выполняется дополнительный цикл для исключения некорректных объектов
        for (int ind = pictureLWList.size()-1; ind > -1; ind--) {
            PictureLWImpl pictureLW = pictureLWList.get(ind);
            if (pictureLW.getFilePath(FileTypes.LAND) == null || pictureLW.getFilePath(FileTypes.PORT) == null)
                pictureLWList.remove(ind);
        }

        return  pictureLWList;
    }

    /**
     * Linear search that returns the first match by equals, or null. IDs in the list must be
     * non-null.
     */
    public static <T extends PictureLW> T getPictureObject ( String pID, List<T> list ) {

        T picObj = null;
        for( T curObj : list) {
            if(curObj.getPictureID().equals(pID)) {
                picObj = curObj;
                break;
            }
        }
        return picObj;
    }

    /**
     * Returns null when pictureLW is null, when it has no path for this orientation, when the file
     * is missing, or when decoding fails.
     */
    public static Bitmap getBgPicture(PictureLWImpl pictureLW, int width, int height, boolean smallPic) {
        // запрос изображения в соответствии с ориентацией телефона/экрана. Если подходящее изображение не будет найдено, то метод вернёт null
        FileTypes pictureOrientation = FileTypes.PORT;
        // A square screen counts as portrait.
        if(width > height)
            pictureOrientation = FileTypes.LAND;

        Bitmap resizedBitmap = null;
        if(pictureLW != null) {

            String picFileName = pictureLW.getFilePath(pictureOrientation);
            if (picFileName != null) {

                File file = new File(picFileName);
                if (file.exists()) {
                    if (smallPic) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // inSampleSize 4 keeps a quarter of each side: 2000x1200 decodes to
                        // 500x300.
                        options.inSampleSize = 4; // размер уменьшается в 4 раза по каждой стороне
                        resizedBitmap = BitmapFactory.decodeFile(picFileName, options);
                    } else {
                        resizedBitmap = BitmapFactory.decodeFile(picFileName);
                    }
                }
            }
        }
        return resizedBitmap;
    }

    /**
     * Returns the display language name if it appears in the supported list, otherwise "Русский".
     * The check is a substring test on the joined string.
     */
    public static String getCurrentLanguage() {
        String langSystem = Locale.getDefault().getDisplayLanguage();
        if (langSystem != null) {
            String strLangs = "Русский,English,Deutsch,español";
            if (!strLangs.contains(langSystem)) // если присутствует значение языка, которое отсутствует в полном списке языков поддерживаемых приложением, то для такого случая принудительно установлено значение "Русский"
                langSystem = "Русский";
        } else
            langSystem = "Русский";
        return langSystem;
    }

    /**
     * Russian accepts only files with no language code. English, German and Spanish need "en",
     * "de" or "es" inside the code. Any other language matches.
     */
    public static boolean getLanguageEquals(String langSystem, String langCode ) {

        boolean langsEquals = true;
        if (langSystem.contains("Русский") && langCode.length() > 0) // если код языка установлен, а текущий язык на устройстве - русский, то изображение текущему языку системы не соответствует
            langsEquals = false;
        else if (langSystem.contains("English") && !langCode.contains("en")) // если код языка НЕ содержит кода для языка устройства
            langsEquals = false;
        else if (langSystem.contains("Deut") && !langCode.contains("de")) // если код языка НЕ содержит кода для языка устройства
            langsEquals = false;
        else if (langSystem.contains("espa") && !langCode.contains("es")) // если код языка НЕ содержит кода для языка устройства
            langsEquals = false;
        return langsEquals;
    }

    public static Bitmap getResizedBitmap(PictureLWImpl pictureLW, int width, int height) {

        Bitmap resizedBitmap,
        bm = getBgPicture(pictureLW, width, height, false); // !!! здесь происходит достаточно долгое декодирование файла изображения !!!

        if (bm == null)
            resizedBitmap = null;
        else {
            int bmpWidth = bm.getWidth();
            int bmpHeight = bm.getHeight();

            float scaleWidth = ((float) width) / bmpWidth;
            float scaleHeight = ((float) height) / bmpHeight;

            // масштаб по большему из коэффициентов, одинаковый для обеих сторон
            if (scaleWidth > scaleHeight) {
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = scaleHeight;
            }

            Matrix matrix = new Matrix();
            // resize the bitmap
            matrix.postScale(scaleWidth, scaleHeight);
            // recreate the new Bitmap
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bmpWidth, bmpHeight, matrix, false);

        }
        return resizedBitmap;
    }

}
