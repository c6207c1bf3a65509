/*
 * Draws a row of five page dots and highlights the one passed to setPage. Page 0 is highlighted
 * from the start.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.common.android.Log;

public class Pagination extends RelativeLayout {

	/**
	 * The count is fixed, so the valid pages are 0 to 4.
	 */
	private static final int PAGE_COUNT = 5;
	private ImageView[] indicators = new ImageView[PAGE_COUNT];

	private int currentPage = 0;

	public Pagination(Context context) {
		super(context);
		init(context, null);
	}

	public Pagination(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_pagination, this, true);
		Resources res = context.getResources();

		LinearLayout container = (LinearLayout)findViewById(R.id.pagination_container);
		// Every side of each dot gets the same padding, which sets the gap between dots.
		int padding = (int)res.getDimension(R.dimen.pagination_indicator_padding);
		for (int x=0; x < PAGE_COUNT; x++) {
			indicators[x] = new ImageView(context);
			indicators[x].setImageResource(R.drawable.pagination_static);
			indicators[x].setPadding(padding, padding, padding, padding);
			container.addView(indicators[x]);
		}
		setPage(0);
	}

	public void setPage(int page) {
		// A page out of range is logged and ignored and the current highlight stays; for example
		// setPage(5) is rejected. For a valid page every dot is redrawn, so exactly one shows as
		// active.
		if ( page < 0 || page > indicators.length - 1) {
			Log.e("Invalid page " + page);
		} else {
			this.currentPage = page;
			for (int x = 0; x < indicators.length; x++) {
				indicators[x].setImageResource(x == page ? R.drawable.pagination_active : R.drawable.pagination_static);
			}
		}
	}
}
