/*
 * Lists a user's support tickets with time and text, drawing unread ones with an "on" marker and
 * the unread color and read ones with the "off" marker and the read color. setTicketList replaces
 * the contents, and setViewed marks a ticket read by id and redraws. Each row view carries its
 * TicketVo as the tag.
 */
package com.jaldavan.rocketvpn.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.model.TicketVo;
import com.jaldavan.rocketvpn.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List ticketVos = new ArrayList();

    /**
     * Color values read once in the constructor, so getView can set them without a resource
     * lookup.
     */
    private int colorUnread;
    private int colorRead;

    public TicketListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        colorUnread = context.getResources().getColor(R.color.ticket_unread);
        colorRead = context.getResources().getColor(R.color.ticket_read);

    }

    @Override
    public int getCount() {
        return ticketVos.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ticket_list, null);
        }

        ImageView imgNewTip = (ImageView) convertView.findViewById(R.id.new_tip);

        TextView textTime = (TextView) convertView.findViewById(R.id.time);
        TextView textContent = (TextView) convertView.findViewById(R.id.content);

        TicketVo vo = (TicketVo) ticketVos.get(position);

        textTime.setText(DateUtil.formatTimeMilliSecond(vo.getCreateTimeMills()));
        textContent.setText(vo.getContent());

        // Both branches set the image and both text colors, since a reused row may carry the other
        // state.
        if (vo.getViewed()) {
            imgNewTip.setImageResource(R.drawable.new_off);
            textTime.setTextColor(colorRead);
            textContent.setTextColor(colorRead);

        } else {
            imgNewTip.setImageResource(R.drawable.new_on);
            textTime.setTextColor(colorUnread);
            textContent.setTextColor(colorUnread);
        }

        // Replaced on each bind, so the tag always matches the ticket now in the row.
        convertView.setTag(vo);

        return convertView;
    }

    public void setTicketList(List ticketVos) {
        this.ticketVos.clear();
        this.ticketVos.addAll(ticketVos);

        notifyDataSetChanged();
    }

    /**
     * Every ticket with a matching id is marked, and the TicketVo objects are the same ones passed
     * to setTicketList, so the caller's objects change too. The list redraws even when no id
     * matches.
     */
    public void setViewed(int id) {
        for (Object o : ticketVos) {
            TicketVo vo = (TicketVo) o;

            if (vo.getId() == id) {
                vo.setViewed(true);
            }
        }

        notifyDataSetChanged();
    }
}
