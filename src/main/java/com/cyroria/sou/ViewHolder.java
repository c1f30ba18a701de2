/*
 * Caches a result row's subviews; ResultAdapter stores it as the row's tag so recycled rows skip
 * findViewById.
 */
package com.cyroria.sou;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	ImageView thumbnail;
	TextView title;
	TextView countText;
	TextView summaryText;
	View container;
	ImageView icon;
}
