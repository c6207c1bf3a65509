/*
 * A value label that shows its main bonus value in a chosen colour when that value is above zero,
 * and in black otherwise. Values go through the given Currency for conversion and formatting
 * before display. The colour goes either to the whole label or only to its value text.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.model.Currency;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class BonusValueLabel extends ValueLabel {

	private int textColor = Color.BLACK;
	private boolean onlySetValueColor = false;
	
	private PreciseNumber bVal = PreciseNumberFactory.zero();
	private PreciseNumber secondBVal = PreciseNumberFactory.zero();

	public BonusValueLabel(Context context) {
		// This constructor skips init, so the highlight colour stays black and the whole label is
		// coloured.
		super(context);
	}

	public BonusValueLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BonusValueLabel);
		if (a.hasValue(0)) {
			textColor = a.getColor(0, Color.BLACK);
		}
		if (a.hasValue(1)) {
			setOnlySetValueColor(a.getBoolean(1, false));
		}
		a.recycle();
		
		// The label starts black, and the highlight colour is applied only once a positive bonus
		// value is set.
		setTextColor(Color.BLACK);
	}
	
	public void setOnlySetValueColor(boolean onlySetValueColor) {
		this.onlySetValueColor = onlySetValueColor;
	}

	public void setBonusValue(Currency currency, PreciseNumber bVal) {
		this.bVal = bVal;
		
		setValue(currency.convertAndFormat(bVal));
		
		// A value of zero or below turns the label back to black.
		setBonusColors(isPositiveNonZeroValue() ? textColor : Color.BLACK);
	}
	
	public void setSecondBonusValue(Currency currency, PreciseNumber bVal) {
		this.secondBVal = bVal;
		
		setSecondValue(currency.convertAndFormat(bVal));
	
		// The check uses the main value, not this second one, and never resets to black. A
		// non-positive main value leaves the colour as it was.
		if (isPositiveNonZeroValue()) {
			setBonusColors(textColor);
		}
	}
	
	private void setBonusColors(int color) {
		if (onlySetValueColor) {
			value.setTextColor(color);
		} else {
			setTextColor(color);
		}
	}
	
	public boolean isPositiveNonZeroValue() {
		// The test is strictly greater than zero, so zero itself counts as not positive.
		return (bVal.compareTo(PreciseNumberFactory.zero()) > 0);
	}
}
