/*
 * Shows the available backgrounds in a list and, when one is tapped, saves it as the chosen
 * background and closes the screen. The list comes from PicturesCommonFunctional.fillListPictures
 * through getBackGrounds, and ItemListBaseAdapter displays it. onCreate opens the default shared
 * preferences and one editor before setting the click listener, so every tap writes through that
 * same editor.
 */
package ru.sytalin.pglivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.sytalin.pglivewallpaper.common.PicturesCommonFunctional;

public class ListViewImagesActivity extends Activity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        ArrayList<PictureLWImpl> backGrounds = getBackGrounds();
        final ListView listView = findViewById(R.id.listVbackgrounds);
        listView.setAdapter(new ItemListBaseAdapter(this, backGrounds));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The cast depends on the adapter returning the PictureLWImpl for the tapped
                // position.
                PictureLWImpl curPictureLW = (PictureLWImpl) listView.getItemAtPosition(position);

                // The same picture ID goes to both "bg_id" and "activePictureID", and
                // "only_one_bg" is set to true with them.
                prefsEditor.putString("bg_id", curPictureLW.getPictureID());
                prefsEditor.putBoolean("only_one_bg", true);
                prefsEditor.putString("activePictureID", curPictureLW.getPictureID());
                // apply saves all three values in one batch and writes to disk in the background,
                // so the tap does not wait on storage.
                prefsEditor.apply();

                // The screen closes right after saving, which returns the user to the previous
                // screen.
                finish();
            }
        });
    }

    /**
     * Prepare array list
     */
    private ArrayList<PictureLWImpl> getBackGrounds() {
        Context context = getApplicationContext();

        // If fillListPictures throws anything, the stack trace is printed and null is returned in
        // place of a list.
        ArrayList<PictureLWImpl> backgroundsTMP = null;
        try {
            backgroundsTMP = PicturesCommonFunctional.fillListPictures(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backgroundsTMP;

    }

}
