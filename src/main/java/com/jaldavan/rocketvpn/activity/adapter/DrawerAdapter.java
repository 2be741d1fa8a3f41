/*
 * Builds the navigation drawer list: five menu entries, each a string resource id paired by index
 * with an icon, plus two flags that show a "new" marker on the ticket and about rows. The host
 * activity forwards row taps to onClick, which looks up the same resource id and starts the
 * matching screen. Calling setSupportIndicator or setAboutIndicator updates a flag and redraws the
 * list, so the marker shows or hides on the next bind.
 */
package com.jaldavan.rocketvpn.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.activity.AboutActivity;
import com.jaldavan.rocketvpn.activity.AccountActivity;
import com.jaldavan.rocketvpn.activity.FaqActivity;
import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.activity.PrivacyActivity;
import com.jaldavan.rocketvpn.activity.TicketActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because onClick needs
     * startActivityForResult.
     */
    private Activity context;

    /**
     * Holds string resource ids, boxed as Integer; getView and onClick unbox them and compare them
     * against R.string constants to decide behaviour.
     */
    private List menus = new ArrayList();
    /**
     * Parallel to menus: icons.get(i) belongs to menus.get(i), so both lists must be kept in the
     * same order and length.
     */
    private List icons = new ArrayList();

    private boolean supportIndicator = false;
    private boolean aboutIndicator = false;

    private LayoutInflater inflater;

    public DrawerAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        Resources res = context.getResources();

        // The order of these adds is the row order in the drawer and must match the icon order
        // below.
        menus.add(R.string.drawer_my_account);
        menus.add(R.string.drawer_ticket_list);
        menus.add(R.string.drawer_faq);
        menus.add(R.string.drawer_privacy);
        menus.add(R.string.drawer_about_us);

        icons.add(res.getDrawable(R.drawable.myaccount));
        icons.add(res.getDrawable(R.drawable.support));
        icons.add(res.getDrawable(R.drawable.faq));
        icons.add(res.getDrawable(R.drawable.privacy));
        icons.add(res.getDrawable(R.drawable.about));
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, which is enough because the menu list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused by the list, so every field, including the marker visibility, is set
        // again below on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drawer_list, null);
        }

        int menuId = (Integer) menus.get(position);
        String strMenu = context.getString(menuId);

        Drawable iconMenu = (Drawable) icons.get(position);

        ImageView imgMenuIcon = (ImageView) convertView.findViewById(R.id.icon);
        imgMenuIcon.setImageDrawable(iconMenu);

        TextView textMenu = (TextView) convertView.findViewById(R.id.menu);
        textMenu.setText(strMenu);

        ImageView imgNewTip = (ImageView) convertView.findViewById(R.id.indicator);

        // A marker only appears on the ticket row when supportIndicator is set, or on the about
        // row when aboutIndicator is set; every other case hides it, which also clears a marker
        // left on a reused row.
        if (menuId == R.string.drawer_ticket_list && supportIndicator) {
            imgNewTip.setVisibility(View.VISIBLE);
        } else if (menuId == R.string.drawer_about_us && aboutIndicator) {
            imgNewTip.setVisibility(View.VISIBLE);
        } else {
            imgNewTip.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Dispatches on the resource id at the position, not on the position itself, so reordering the
     * menus list does not break navigation; an id with no branch does nothing.
     */
    public void onClick(int position) {
        int menuId = (Integer) menus.get(position);

        if (menuId == R.string.drawer_my_account) {
            Intent intent = new Intent(context, AccountActivity.class);
            this.context.startActivity(intent);

        } else if (menuId == R.string.drawer_ticket_list) {
            Intent intent = new Intent(context, TicketActivity.class);
            // Started for a result with SUPPORT_CODE, so the host activity sees that code in
            // onActivityResult when the ticket screen returns.
            this.context.startActivityForResult(intent, MainActivity.SUPPORT_CODE);

        } else if (menuId == R.string.drawer_faq) {
            Intent intent = new Intent(context, FaqActivity.class);
            this.context.startActivity(intent);

        } else if (menuId == R.string.drawer_privacy) {
            Intent intent = new Intent(context, PrivacyActivity.class);
            this.context.startActivity(intent);

        } else if (menuId == R.string.drawer_about_us) {
            Intent intent = new Intent(context, AboutActivity.class);
            this.context.startActivity(intent);
        }
    }

    /**
     * Each setter calls notifyDataSetChanged so visible rows re-run getView and pick up the new
     * marker state.
     */
    public void setAboutIndicator(boolean aboutIndicator) {
        this.aboutIndicator = aboutIndicator;
        notifyDataSetChanged();
    }

    public void setSupportIndicator(boolean supportIndicator) {
        this.supportIndicator = supportIndicator;
        notifyDataSetChanged();
    }
}
