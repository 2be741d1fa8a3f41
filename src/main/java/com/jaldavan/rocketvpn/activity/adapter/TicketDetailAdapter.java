/*
 * Renders the messages of one support ticket as chat bubbles, choosing background, label and side
 * margins by whether the user or support wrote each message. setTicketDetail replaces the whole
 * list and redraws it.
 */
package com.jaldavan.rocketvpn.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.model.TicketVo;
import com.jaldavan.rocketvpn.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketDetailAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    private List ticketVos = new ArrayList();

    /**
     * Pixel sizes read once from dimension resources; the big margin sets which side a bubble is
     * pushed away from.
     */
    private int ticketMargin;
    private int ticketMarginBig;

    public TicketDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        ticketMargin = (int) context.getResources().getDimension(R.dimen.ticket_margin);
        ticketMarginBig = (int) context.getResources().getDimension(R.dimen.ticket_margin_big);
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
            convertView = inflater.inflate(R.layout.item_ticket_detail_item, null);
        }

        LinearLayout wrapper = (LinearLayout) convertView.findViewById(R.id.item_wrap);
        TicketVo vo = (TicketVo) ticketVos.get(position);

        TextView textType = (TextView) convertView.findViewById(R.id.chat_type);
        TextView textTime = (TextView) convertView.findViewById(R.id.time);
        TextView textContent = (TextView) convertView.findViewById(R.id.content);

        // The wrapper's existing params are changed in place and set back below, so the new
        // margins are applied to the view.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();

        if (vo.getFromUser()) {
            wrapper.setBackgroundResource(R.drawable.chat_me_bg);

            textType.setText(R.string.chat_type_me);

            // User messages get the big margin on the right, support messages get it on the left;
            // both branches set all four margins so a reused row never keeps the other side's
            // layout.
            params.setMargins(ticketMargin, ticketMargin, ticketMarginBig, ticketMargin);

        } else {
            wrapper.setBackgroundResource(R.drawable.chat_support_bg);

            textType.setText(R.string.chat_type_support);

            params.setMargins(ticketMarginBig, ticketMargin, ticketMargin, ticketMargin);
        }

        wrapper.setLayoutParams(params);

        textTime.setText(DateUtil.formatTimeMilliSecond(vo.getCreateTimeMills()));

        textContent.setText(vo.getContent());

        return convertView;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the passed list do not
     * affect it until this is called again.
     */
    public void setTicketDetail(List ticketDetailList) {
        ticketVos.clear();
        ticketVos.addAll(ticketDetailList);

        notifyDataSetChanged();
    }
}
