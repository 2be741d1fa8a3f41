/*
 * Shows the list of server locations, each with a country flag, name, a check for the currently
 * chosen one and either a live speed-test bar or a speed label with a star rating. Taps on a row
 * go to the LocationListener through onLocationChanged; the chosen location is persisted in Config
 * by saveCurrentLocation, which also calls onLocationSaved. initSavedLocation restores the stored
 * choice against the current list, falling back to the first entry. Rows cache their child views
 * in a ViewHolder stored as the view tag.
 */
package com.jaldavan.rocketvpn.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.LocationVo;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationAdapter extends BaseAdapter {

    /**
     * Drops trailing zeros and keeps at most two decimals, so 1.5 prints as "1.5" and 2.0 as "2".
     */
    private static final DecimalFormat df = new DecimalFormat("0.##");

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * notifyDataSetChanged.
     */
    private List locations;

    private Config config;

    private Map flagMap = new ConcurrentHashMap();

    LocationListener listener;

    private LayoutInflater inflater;

    /**
     * In-memory copy of the chosen location; getView compares each row's location code against it.
     */
    private LocationVo currentLocation;

    public LocationAdapter(Context context, List locations, LocationListener listener) {
        this.context = context;
        this.locations = locations;
        this.listener = listener;

        this.inflater = LayoutInflater.from(context);

        this.config = Config.get(context);

        initFlagMap();
    }

    /**
     * Speed is in bits per second scaled by 1024: 2097152 gives "2 Mbps", 1536 gives "1.5 Kbps",
     * and zero or negative gives "-- Kbps". The Mbps test is strict, so exactly 1048576 prints as
     * "1024 Kbps".
     */
    private String formatSpeed(double speed) {
        if (speed > 1024 * 1024) {
            return df.format(speed / (1024 * 1024)) + " Mbps";

        } else if (speed > 0) {
            return df.format(speed / 1024) + " Kbps";

        } else {
            return "-- Kbps";
        }
    }


    /**
     * Maps speed linearly onto five stars, with 5 reached at 16 * 1024 * 1024; for example 8388608
     * gives 2.5. Faster speeds give values above 5.
     */
    private float getRating(double speed) {
        return (float) (5 * speed / (1024 * 1024 * 16));
    }

    /**
     * Keys are the country values carried by LocationVo; most are two-letter codes, with
     * "singapore" as a full word.
     */
    private void initFlagMap() {
        flagMap.put("us", context.getResources().getDrawable(R.drawable.us));
        flagMap.put("ca", context.getResources().getDrawable(R.drawable.ca));
        flagMap.put("jp", context.getResources().getDrawable(R.drawable.jp));
        flagMap.put("hk", context.getResources().getDrawable(R.drawable.hk));
        flagMap.put("cn", context.getResources().getDrawable(R.drawable.cn));
        flagMap.put("de", context.getResources().getDrawable(R.drawable.de));
        flagMap.put("fr", context.getResources().getDrawable(R.drawable.fr));
        flagMap.put("uk", context.getResources().getDrawable(R.drawable.uk));
        flagMap.put("au", context.getResources().getDrawable(R.drawable.au));
        flagMap.put("nl", context.getResources().getDrawable(R.drawable.nl));
        flagMap.put("ro", context.getResources().getDrawable(R.drawable.ro));
        flagMap.put("in", context.getResources().getDrawable(R.drawable.flag_in));
        flagMap.put("br", context.getResources().getDrawable(R.drawable.br));
        flagMap.put("singapore", context.getResources().getDrawable(R.drawable.singapore));
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    /**
     * Any code not in flagMap falls back to the generic "nocountry" drawable.
     */
    public Drawable getFlag(String countryCode) {
        Drawable flag = (Drawable) this.flagMap.get(countryCode);

        if (flag == null) {
            flag = context.getResources().getDrawable(R.drawable.nocountry);
        }

        return flag;
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_list, null);
        }

        // The holder is created once per inflated view and reused, so the findViewById lookups run
        // only on the first bind of each view.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder(this);

            convertView.setTag(holder);

            holder.imgFlag = (ImageView) convertView.findViewById(R.id.item_flag);
            holder.textName = (TextView) convertView.findViewById(R.id.item_name);

            holder.itemWrap = convertView.findViewById(R.id.item_wrap);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.location_checked);

            holder.textSpeed = (TextView) convertView.findViewById(R.id.speed);
            holder.progressSpeed = (ProgressBar) convertView.findViewById(R.id.progressbar_speed);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.speed_rating);
        }

        final LocationVo item = (LocationVo) locations.get(position);

        holder.imgFlag.setImageDrawable(getFlag(item.getCountry()));
        holder.textName.setText(item.getName());

        // Set again on every bind because a reused row must report the item now at this position,
        // not the one it showed before.
        holder.itemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationChanged(item);
            }
        });

        // Stays null when nothing has been chosen yet, and equals(null) is false, so no row is
        // checked.
        String currentLocationStr = null;
        if (currentLocation != null) {
            currentLocationStr = currentLocation.getLocation();
        }

        if (item.getLocation().equals(currentLocationStr)) {
            holder.itemWrap.setBackgroundResource(R.drawable.list_blue_item_wrap);
            holder.imgCheck.setImageResource(R.drawable.checked);
            holder.itemWrap.setSelected(true);
        } else {
            holder.itemWrap.setBackgroundResource(R.drawable.list_item_wrap);
            holder.imgCheck.setImageResource(R.drawable.uncheck);
            holder.itemWrap.setSelected(false);
        }

        // While a test is running, the progress bar is shown and the rating hidden; otherwise a
        // zero speed means no result, with empty text and no rating.
        if (item.getSpeedTest()) {
            holder.textSpeed.setText(formatSpeed(item.getSpeed()));
            holder.progressSpeed.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);

        } else {
            if (item.getSpeed() == 0) {
                holder.textSpeed.setText("");
                holder.ratingBar.setVisibility(View.GONE);

            } else {
                double speed = item.getSpeed();

                holder.textSpeed.setText(formatSpeed(item.getSpeed()));
                holder.ratingBar.setRating(getRating(speed));
                holder.ratingBar.setVisibility(View.VISIBLE);
            }

            // Hidden in both non-testing cases so a reused row never keeps a bar from an earlier
            // item.
            holder.progressSpeed.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void initSavedLocation() {

        String currentLocationCode = config.getCurrentLocation();

        // A probe holding only the code; contains and indexOf use LocationVo.equals, so it matches
        // only if equals compares the location code.
        LocationVo tempLocation = new LocationVo();
        tempLocation.setLocation(currentLocationCode);

        LocationVo selectedLocation = null;

        if (locations.contains(tempLocation)) {
            selectedLocation = (LocationVo) locations.get(locations.indexOf(tempLocation));

        } else if (locations.size() > 0) {
            selectedLocation = (LocationVo) locations.get(0);
        }

        // With an empty list nothing is saved, but the list is still refreshed.
        if (selectedLocation != null) {
            saveCurrentLocation(selectedLocation);
        }

        notifyDataSetChanged();
    }

    /**
     * A null location is ignored. This does not redraw the list itself; initSavedLocation follows
     * it with notifyDataSetChanged.
     */
    public void saveCurrentLocation(LocationVo location) {

        if (location != null) {
            this.currentLocation = location;

            config.setCurrentLocation(location.getLocation(), location.getName());
            this.listener.onLocationSaved(location);
        }
    }
}
