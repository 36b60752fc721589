/*
 * Backs the list in the location search dialog with places, each shown as a one-line text row with
 * its name. Tapping a row saves that place as the selected weather location in preferences and
 * starts a weather refresh. It then broadcasts the location-type change and dismisses the dialog
 * passed in at construction. setPlaceList swaps in a new set of search results and redraws the
 * list.
 */
package com.ixmelia.richface.rolling.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmelia.richface.rolling.fragment.MainFragment;
import com.ixmelia.richface.rolling.json.Place;
import com.richface.watch.common.weather.service.UpdateWeatherService;
import com.richface.watch.lib.common.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found in the location dialog. Picking one makes it the weather location and closes
 * the dialog.
 */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final MaterialDialog dialog;
    private List<Place> places;

    public CityAdapter(Context context, MaterialDialog dialog, List<Place> places) {
        this.context = context;
        this.dialog = dialog;
        // The list must not be null here. The constructor skips setPlaceList's null-to-empty rule,
        // and getCount reads the list's size directly.
        this.places = places;
    }

    /**
     * Null empties the list.
     */
    public void setPlaceList(List<Place> places) {
        this.places = places == null ? new ArrayList<Place>() : places;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so after setPlaceList the same id can refer to a different
        // place.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its text and click listener are both reset below, so
        // a row never keeps an earlier place's handler.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        final Place place = getItem(position);
        view.setText(place.name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(place);
            }
        });
        return view;
    }

    private void select(Place place) {
        PreferencesUtil.savePrefs(context, "rolling_location_type", "rolling_selected_location");
        PreferencesUtil.savePrefs(context, "rolling_selected_city", place.name);
        // Coordinates are stored as strings through String.valueOf, so readers must parse them
        // back into numbers.
        PreferencesUtil.savePrefs(context, "rolling_selected_city_latitude", String.valueOf(place.lat));
        PreferencesUtil.savePrefs(context, "rolling_selected_city_longitude", String.valueOf(place.lon));
        // All four keys are saved before the refresh starts and before the broadcast goes out.
        // Anything they trigger that reads these preferences therefore sees the complete new
        // location.
        UpdateWeatherService.startWeatherDataService(context);
        context.sendBroadcast(new Intent(MainFragment.UPDATE_LOCATION_TYPE));
        dialog.dismiss();
    }
}
