package com.rennetix.common.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.rennetix.common.android.Log;
import com.rennetix.common.android.R;
import com.rennetix.common.android.util.WidgetUtils;

/**
 * A LinearLayout whose children are measured according to a list of width percentages.
 * The measurement itself is done by <code>WidgetUtils.calculateOnMeasure</code>.
 * <p>
 * From XML, you can specify a 'widthPercents' attribute. It can take either a string
 * declared in-line with the attribute or a reference to a string resource; in both
 * cases the value is a comma-separated list of integer percentages.
 */
public class PercentageSpacedLayout extends LinearLayout {
    // stores our layout's widths
	private int[] widthPercents;

    /**
     * Must call parent constructor with super() in Android object inheritance.
     * @param context
     */
	public PercentageSpacedLayout(Context context) {
		super(context);
		init(context, null);
	}

    /**
     * Must call with super() in Java to have Android support attributes
     * @param context
     * @param attrs
     */
	public PercentageSpacedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Sets up our widthPercents int array.
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		if(attrs != null) {
			// extract our percentage sizes
		    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentageSpacedLayout);
			if(a.hasValue(R.styleable.PercentageSpacedLayout_widthPercents)) {
			    // see if we're an inline value or a string resource id
				TypedValue val = a.peekValue(R.styleable.PercentageSpacedLayout_widthPercents);
				// Inline strings are parsed directly; any other value type is looked up by id as a
				// string resource.
				if(val.type == TypedValue.TYPE_STRING) {
					setWidthPercents(a.getString(R.styleable.PercentageSpacedLayout_widthPercents));
				} else {
					setWidthPercents(a.getResourceId(R.styleable.PercentageSpacedLayout_widthPercents, 0));
				}
			}
			a.recycle();
		}
	}
	
	public void setWidthPercents(int percentsResId) {
		// An id of 0 or an unknown id makes getString throw Resources.NotFoundException.
		setWidthPercents(getContext().getResources().getString(percentsResId));
	}

    /**
     * Assumes percents is coming in from a comma-separated list of values.
     * @param percents
     */
	public void setWidthPercents(String percents) {
	    int[] wP = null;
	    if(percents != null) {
    		// Example: " 30, 70" gives [30, 70]. Trailing empty entries are dropped by split, but
    		// an empty or non-integer entry, as in "30,,70" or "", throws NumberFormatException,
    		// which is not caught.
    		String[] bits = percents.split(",");
    		wP = new int[bits.length];
    		for(int x = 0; x < bits.length; x++) {
    			wP[x] = Integer.parseInt(bits[x].trim());
    		}
	    }
		// A null string passes null on, which clears the percentages.
		setWidthPercents(wP);
	}
	
	public void setWidthPercents(int[] widthPercents) {
		// The array is kept as given, so later changes by the caller show up in measuring. No
		// layout is requested; the change takes effect on the next measure.
		this.widthPercents = widthPercents;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] reqSize = WidgetUtils.calculateOnMeasure(this,
                widthPercents, widthMeasureSpec, heightMeasureSpec);
        // debug output of the measured size when the first child is an LATextView
        if(getChildAt(0) != null &&
                getChildAt(0).getClass().getSimpleName().equals("LATextView")) {
            Log.d(reqSize[0] + " x " + reqSize[1]);
        }
        // reqSize holds the width at index 0 and the height at index 1.
        setMeasuredDimension(reqSize[0], reqSize[1]);
    }
}
