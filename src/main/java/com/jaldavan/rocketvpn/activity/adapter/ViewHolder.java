/*
 * Caches the child views of one LocationAdapter row so binding skips repeated findViewById calls;
 * stored as the row view's tag.
 */
package com.jaldavan.rocketvpn.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

class ViewHolder {

    final LocationAdapter adapter;

    ImageView imgFlag;

    TextView textName;

    View itemWrap;
    ImageView imgCheck;

    TextView textSpeed;
    ProgressBar progressSpeed;
    RatingBar ratingBar;

    ViewHolder(LocationAdapter adapter) {
        this.adapter = adapter;
    }
}
