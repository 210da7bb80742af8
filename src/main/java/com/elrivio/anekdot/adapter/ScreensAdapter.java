/*
 * Backs a list with Screen records, one row for each record. Each row shows the record's status
 * text after DataBaseManager.getDateTimeString has parsed it as a millisecond count and formatted
 * it. Tapping a row passes the raw status text to openScreenFragment on the context, so the
 * context must be a MainActivity. addItem appends a record and swapItems replaces the whole list,
 * and each then calls notifyDataSetChanged so the list redraws. A null list counts as empty.
 */
package com.elrivio.anekdot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivio.anekdot.MainActivity;
import com.elrivio.anekdot.R;
import com.elrivio.anekdot.db.DataBaseManager;
import com.elrivio.anekdot.db.model.Screen;

import java.util.ArrayList;

public class ScreensAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Screen> mScreens;

    public ScreensAdapter(Context c, ArrayList<Screen> screens) {
        context = c;
        mScreens = screens;
    }

    /**
     * @return source object at specified position
     */
    public Screen getScreenAtPosition(int position) {
        return mScreens.get(position);
    }

    @Override
    public int getCount() {
        return mScreens == null ? 0 : mScreens.size();
    }

    @Override
    public Object getItem(int position) {
        return mScreens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a record once the list is swapped or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.screen_list_row, null);
        }

        TextView tvScreenStatus = (TextView) convertView
                .findViewById(R.id.list_row_text);

        if(mScreens == null || mScreens.size() == 0) {
            tvScreenStatus.setText("No screens available yet");
        } else {
            String stats = DataBaseManager.getDateTimeString(mScreens.get(position).getStatusText());
            tvScreenStatus.setText(stats);
        }

        // The listener is set again on every bind so that a recycled row opens the record now at
        // this position and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openScreenFragment(mScreens.get(position).getStatusText());
            }
        });

        return convertView;
    }

    public void addItem(Screen screen) {
        mScreens.add(screen);
        notifyDataSetChanged();
    }
    /**
     * Keeps the caller's list reference as it is, so later changes the caller makes to that list
     * show up here.
     */
    public void swapItems(ArrayList<Screen> screens){
        mScreens = screens;
        notifyDataSetChanged();
    }
}
