/*
 * Binds each app entry to a reused or newly inflated row, filling its image, title and description
 * from the item. Each row gets a click listener that opens a view intent on the store address made
 * from a fixed prefix plus the item's link.
 */
package com.pelteria.talkingbutton;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one row per app: its image, title and description. Tapping a row opens that app's store
 * page; the link holds the last part of the app's id.
 */
class MyOtherAppsAdapter extends ArrayAdapter<MyOtherApp> {
    /**
     * The prefix ends in the package stem, so an item's link carries only the suffix, e.g. a link
     * of hugelockscreenclock gives the full details address.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.pelteria.";

    MyOtherAppsAdapter(Context context, ArrayList<MyOtherApp> apps) {
        super(context, R.layout.row_myotherapp, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as is; inflating against parent without attaching lets the list
        // attach the row itself.
        if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.row_myotherapp, parent, false);
        // Final so the anonymous listener can capture it; the listener is replaced on every call,
        // so a recycled row opens the app now bound to it.
        final MyOtherApp app = getItem(position);
        ((ImageView) row.findViewById(R.id.appImage)).setImageResource(app.getAppImage());
        ((TextView) row.findViewById(R.id.appTitle)).setText(app.getAppTitle());
        ((TextView) row.findViewById(R.id.appDescription)).setText(app.getAppDescription());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webpage = new Intent(Intent.ACTION_VIEW);
                webpage.setData(Uri.parse(STORE_URL + app.getAppLink()));
                getContext().startActivity(webpage);
            }
        });
        return row;
    }
}
