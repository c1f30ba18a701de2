/*
 * Holds the views of one category row, built by IconListAdapter and kept as the row's tag.
 */
package com.cyroria.sou;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class CategoryViewHolder {
    RelativeLayout  root;
    ImageView       icon;
    LinearLayout    container;
    TextView        title, subtitle;
}
