/*
 * Supplies a ListView with one row per picture in the list it is given. Each row is an ImageView
 * that shows that picture's background bitmap, sized from the display's pixel width and height.
 * The list, the inflater and the display metrics are captured once at construction. getView reuses
 * a recycled row when the ListView passes one, and otherwise inflates a new row.
 */
package ru.sytalin.pglivewallpaper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.sytalin.pglivewallpaper.common.PicturesCommonFunctional;

/**
 * Rows of the background chooser: one small picture for each PictureLWImpl.
 */
public class ItemListBaseAdapter extends BaseAdapter {

    /**
     * Holds the caller's own list rather than a copy, so getCount, getItem and getView read its
     * current contents.
     */
    private final ArrayList<PictureLWImpl> pictureLWList;
    private final LayoutInflater inflater;
    private final DisplayMetrics metrics;

    public ItemListBaseAdapter(Context context, ArrayList<PictureLWImpl> pictures) {
        pictureLWList = pictures;
        inflater = LayoutInflater.from(context);
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return pictureLWList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureLWList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null when the ListView has no recycled row to offer. Passing attachToRoot
        // false leaves adding the row to the ListView itself.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listview_item, parent, false);

        ImageView imageView = convertView.findViewById(R.id.imgBackground);
        // The bitmap is fetched again on every getView call, whether the row is new or recycled.
        imageView.setImageBitmap(PicturesCommonFunctional.getBgPicture(pictureLWList.get(position),
                metrics.widthPixels, metrics.heightPixels, true));
        return convertView;
    }
}
