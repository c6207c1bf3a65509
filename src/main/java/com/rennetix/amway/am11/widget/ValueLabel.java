package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LAImageView;
import com.rennetix.common.android.widget.LATextView;

public class ValueLabel extends RelativeLayout {

	public static final int TYPE_STRING = 0;
	public static final int TYPE_CHECKBOX = 1;

	protected ImageView help;
	protected LAImageView highlight;
	protected LATextView label;
	protected LATextView value;
	protected LATextView secondValue;

	protected CheckBox cbvalue;
	protected LinearLayout cbvalueContainer;

	private int helpResId;
	private int highlightResId;
	private int type = TYPE_STRING;

	private OnChangeListener listener;
	private boolean deferredResizing = false;
	private boolean didResize = false;
	private int[] fixedSizes = null;

	public ValueLabel(Context context) {
		super(context);
		init(context, null);
	}

	public ValueLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	private void init(final Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_valuelabel, this, true);

		help = (ImageView) findViewById(R.id.valuelabel_help);
		highlight = (LAImageView) findViewById(R.id.valuelabel_highlight);
		label = (LATextView) findViewById(R.id.valuelabel_label);
		value = (LATextView) findViewById(R.id.valuelabel_value);
		secondValue = (LATextView) findViewById(R.id.valuelabel_second_value);
		cbvalue = (CheckBox) findViewById(R.id.valuelabel_cbvalue);
		cbvalueContainer = (LinearLayout) findViewById(R.id.valuelabel_cbvalue_container);

		// Listeners
		help.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Controller.showHelp(helpResId);
			}
		});

		cbvalue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clear focus and hide the keyboard
				View v = Controller.findFocusedViewInWindowContaining(buttonView);
				Log.d("Focused view: " + v);
				if (v != null) {
					v.clearFocus();
				}
				WidgetUtils.hideKeyboard(getContext(), getWindowToken());

				if (listener != null)
					listener.cbValueChanged(isChecked);
			}
		});

		label.setLAWidgetListener(new WidgetUtils.LAWidgetListener() {

			@Override
			public void onLAWidgetSizeChanged(int w, int h, int oldw, int oldh) {}

			@Override
			public void onLAWidgetTextSizeShrunk() {
				// The value texts follow the label's shrunk size, so all three stay the same size.
				float newSize = label.getTextSize();

				value.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				secondValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

				if (listener != null)
					listener.textSizeShrunk(ValueLabel.this, newSize);
			}
		});

		// No right margin on the checkbox on xhdpi screens
		if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) cbvalue.getLayoutParams();
			lp.rightMargin = 0;
			cbvalue.setLayoutParams(lp);
		}

		// Setup custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueLabel);

		// setType must run before setValueGravityRight and before setValue below, since both
		// branch on the current type.
		if (a.hasValue(0))
			setType(a.getInteger(0, TYPE_STRING));

		if (a.hasValue(1))
			highlightResId = a.getResourceId(1, 0);

		if (a.hasValue(3))
			help.setImageResource(a.getResourceId(3, 0));

		if (a.hasValue(2)) {
			// getDimension already returns pixels, which suits setTextSize's pixel unit.
			float textSize = a.getDimension(2, label.getTextSize());
			setTextSize(textSize);
		}

		if (a.hasValue(4))
			setValueGravityRight(a.getBoolean(4, false));

		if (a.hasValue(5))
			setTextColor(a.getColor(5, Color.BLACK));

		if (a.hasValue(6)) {
			cbvalue.setButtonDrawable(a.getResourceId(6, 0));
		}

		if (a.hasValue(7)) {
			if (a.getBoolean(7, false))
				setValueTypeface(Typeface.DEFAULT);
		}

		if (a.hasValue(8)) {
			if (a.getBoolean(8, false))
				setShrinkAllToSingleLine();
		}

		a.recycle();

		// Setup common attributes
		a = context.obtainStyledAttributes(attrs, R.styleable.Common);

		if (a.hasValue(1))
			helpResId = a.getResourceId(1, 0);

		if (a.hasValue(0))
			setLabel(a.getResourceId(0, 0));

		if (a.hasValue(2)) {
			// The value attribute may be a literal string or a reference, so its raw type decides
			// which setter is used.
			TypedValue tv = a.peekValue(2);
			if (tv.type == TypedValue.TYPE_STRING)
				setValue(a.getString(2));
			else
				setValue(a.getResourceId(2, 0));
		}
		a.recycle();

		if (helpResId != 0)
			help.setVisibility(View.VISIBLE);

		if (highlightResId != 0) {
			highlight.setImageResource(highlightResId);
			highlight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set change listener
	 * 
	 * @param l
	 */
	public void setOnChangeListener(OnChangeListener l) {
		listener = l;
	}

	/**
	 * Allow text scaling of label and values so they don't wrap
	 */
	public void setShrinkAllToSingleLine() {
		label.setShrinkToSingleLine();
		value.setShrinkToSingleLine();
		secondValue.setShrinkToSingleLine();
	}

	/**
	 * Allow text scaling of label and values so they fit
	 */
	public void setShrinkAllToFit(boolean enable) {
		label.setShrinkToFit(enable);
		value.setShrinkToFit(enable);
		secondValue.setShrinkToFit(enable);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Resize if a resize was deferred or the size changed. If the label was
		// resized before, ask the parent to recompute its layout so the label
		// text isn't clipped.
		if (deferredResizing || w != oldw || h != oldh)
			resizeLabelToFitText();

		if (didResize && (w != oldw || h != oldh)) {
			// Posted so the parent's requestLayout runs after the current layout pass instead of
			// inside it.
			post(new Runnable() {
				@Override
				public void run() {
					((View) getParent()).requestLayout();
				}
			});
		}
	}

	/**
	 * Returns text size for all controls of ValueLabel
	 */
	public float getTextSize() {
		return label.getTextSize();
	}

	/**
	 * Set text size for all controls of ValueLabel
	 */
	public void setTextSize(float sizePX) {
		// Sizes are in pixels, not scaled units.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePX);
		value.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePX);
		secondValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePX);
	}

	/**
	 * Set label text
	 * 
	 * @param text
	 */
	public void setLabel(String text) {
		label.setText(text);
	}

	/**
	 * Set label text
	 * 
	 * @param resId
	 *            A string resource
	 */
	public void setLabel(int resId) {
		label.setLAText(resId);
	}

	/**
	 * Set the optional second value, hiding it when the text is null
	 */
	private void setSecondValueText(String text) {
		// Null text hides the second value (GONE). resizeLabelToFitText then budgets for the main
		// value instead.
		secondValue.setVisibility(text != null ? View.VISIBLE : View.GONE);
		secondValue.setText(text);
	}

	/**
	 * Set the value, notifying any listeners
	 * 
	 * @param text
	 */
	private void setValueText(String text) {
		value.setText(text);

		// Listeners are notified even when the text is unchanged. The checkbox type never reaches
		// this call.
		if (listener != null)
			listener.textValueChanged(text);
	}

	/**
	 * Set value string
	 * 
	 * @param text
	 */
	public void setValue(String text) {
		if (type == TYPE_STRING) {
			setValueText(text);
			resizeLabelToFitText();
		} else
			cbvalue.setChecked(text != null && !text.equals("") && !text.equals("false") ? true : false);
	}

	/**
	 * Set value string
	 * 
	 * @param val
	 */
	public void setValue(boolean val) {
		if (type == TYPE_STRING) {
			// The string type shows "true" or "false".
			setValueText(String.valueOf(val));
			resizeLabelToFitText();
		} else
			cbvalue.setChecked(val);
	}

	/**
	 * Set value string
	 * 
	 * @param resId
	 *            A String resource.
	 */
	public void setValue(int resId) {
		String text = getContext().getResources().getString(resId);
		setValue(text);
	}

	/**
	 * Set optional second value and resize the label
	 * 
	 * @param text
	 */
	public void setSecondValue(String text) {
		setSecondValueText(text);
		resizeLabelToFitText();
	}

	/**
	 * Set the right margin of the secondValue field on this ValueLabel, explicitly resizing the Value string since it
	 * will change the layout
	 * 
	 * @param sizePX
	 */
	public void setSecondValueRightMargin(int sizePX) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) secondValue.getLayoutParams();
		lp.rightMargin = sizePX;
		secondValue.setLayoutParams(lp);
		resizeLabelToFitText();
	}

	/**
	 * Get text displayed for label
	 * 
	 * @return text
	 */
	public String getLabelText() {
		return label.getText().toString();
	}

	/**
	 * Get label view
	 * 
	 * @return label
	 */
	public LATextView getLabel() {
		return label;
	}

	/**
	 * Get text displayed for value as a boolean
	 * 
	 * @return text
	 */
	public boolean getValueBoolean() {
		// For the string type, only text equal to "true", ignoring case, reads as true.
		return type == TYPE_STRING ? Boolean.valueOf(value.getText().toString()) : cbvalue.isChecked();
	}

	/**
	 * Get text displayed for value as a String
	 * 
	 * @return text
	 */
	public String getValueString() {
		return type == TYPE_STRING ? value.getText().toString() : String.valueOf(cbvalue.isChecked());
	}

	/**
	 * Set value gravity to the right, otherwise overridden to left if false
	 * 
	 * @param v
	 */
	public void setValueGravityRight(boolean v) {
		if (type == TYPE_STRING)
			value.setGravity(v ? Gravity.RIGHT : Gravity.LEFT);
		else if (cbvalueContainer != null)
			cbvalueContainer.setGravity(v ? Gravity.RIGHT : Gravity.LEFT);
	}

	/**
	 * Set the typeface for the Value text
	 */
	public void setValueTypeface(Typeface tf) {
		value.setTypeface(tf);
	}

	/**
	 * Set the layout params of a view inside the ValueLabel layout immediately (disregarding subsequent layout
	 * changes), this is useful if you know the exact widths of the relative layout that will be displayed.
	 * 
	 * @param v
	 * @param widthPX
	 *            -1 = FILL_PARENT, -2 = WRAP_CONTENT, 0+ = Actual PX width
	 * @param leftOfID
	 * @param rightOfID
	 */
	private void setViewLayout(final View v, int widthPX, int leftOfID, int rightOfID) {
		// The width is replaced and the height and rules are kept; margins are not copied.
		RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
		RelativeLayout.LayoutParams newLP = new RelativeLayout.LayoutParams(widthPX, lp.height);

		int[] rules = lp.getRules();
		// When either anchor id is non-zero, parent left/right alignment is dropped so it cannot
		// conflict with the explicit sides. An id of 0 leaves that side unanchored.
		boolean foundSide = leftOfID != 0 || rightOfID != 0;

		// Drop parent left/right alignment when explicit sides are given
		for (int i = 0; i < rules.length; i++) {
			if (!foundSide || (i != RelativeLayout.ALIGN_PARENT_LEFT && i != RelativeLayout.ALIGN_PARENT_RIGHT))
				newLP.addRule(i, rules[i]);
		}

		if (leftOfID != 0 || rightOfID != 0) {
			newLP.addRule(RelativeLayout.LEFT_OF, leftOfID);
			newLP.addRule(RelativeLayout.RIGHT_OF, rightOfID);
		}

		v.setLayoutParams(newLP);
	}

	/**
	 * Align the values horizontally at the given X positions
	 * 
	 * @param mainValueLeft
	 * @param secondValueLeft
	 */
	public void alignValuesLeftAt(int mainValueLeft, int secondValueLeft) {
		getWidth();
		int[] lPos = new int[2];

		fixedSizes = new int[3];

		// Main value width (rightmost element)
		label.getLocationOnScreen(lPos);
		int lRight = getRight() - getPaddingRight();
		// Worked example: right edge 480 minus padding 10 with mainValueLeft 350 gives the value
		// 120. A secondValueLeft of 250 gives the second value 100, and a label starting at 20
		// gets 230.
		fixedSizes[2] = lRight - mainValueLeft;

		// Second value width
		secondValue.getLocationOnScreen(lPos);
		fixedSizes[1] = mainValueLeft - secondValueLeft;

		// Label width
		label.getLocationOnScreen(lPos);
		fixedSizes[0] = secondValueLeft - lPos[0];

		setViewLayout(value, fixedSizes[2], 0, 0);
		setViewLayout(secondValue, fixedSizes[1], value.getId(), label.getId());
		setViewLayout(label, fixedSizes[0], 0, 0);
		secondValue.setGravity(Gravity.LEFT);

	}

	/**
	 * Align this ValueLabel as needed for Plan Bonus
	 */
	public void alignPlanBonus(int mainValueLeft, int secondValueLeft) {
		alignValuesLeftAt(mainValueLeft, secondValueLeft);
	}

	/**
	 * This method resizes the label based on the widths of other components on the right side, and should be called
	 * when value fields change their text.
	 * 
	 * @return whether resizing was needed
	 */
	public boolean resizeLabelToFitText() {
		// Once alignValuesLeftAt has set fixedSizes, this never resizes again. It only clears the
		// deferred flag, as it does for the checkbox type.
		if (type == TYPE_STRING && fixedSizes == null) {
			int totalWidth = getWidth();

			// Before the first layout the width is 0, so the resize is deferred. onSizeChanged
			// retries it once a real size arrives.
			if (totalWidth == 0) {
				deferredResizing = true;
				return false;
			}

			int labelWidth = label.getMeasuredWidth();
			int helpIconWidth = help.getMeasuredWidth();
			int highlightWidth = highlight.getMeasuredWidth();

			// Check for early measure issues
			if (labelWidth == 0 || helpIconWidth == 0 || (highlight.getVisibility() == View.VISIBLE && highlightWidth == 0)) {
				// Measure again at the current size
				measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						getHeight(), MeasureSpec.EXACTLY));
				labelWidth = label.getMeasuredWidth();
				helpIconWidth = help.getMeasuredWidth();
				highlightWidth = highlight.getMeasuredWidth();

				// A help width of 0 is accepted only when no help resource was set. That icon is
				// only made visible when a help resource exists.
				if (labelWidth == 0 || (helpResId != 0 && helpIconWidth == 0)
						|| (highlight.getVisibility() == View.VISIBLE && highlightWidth == 0)) {
					Log.e("Bad widths in value label; cannot resize.");
					return false;
				}
			}

			// Reached only with usable widths, so a later size change does not retry needlessly.
			deferredResizing = false;

			boolean useSecondValue = secondValue.getVisibility() == View.VISIBLE;

			float desiredLabelWidth, desiredValueWidth = measureTextView(value);
			int secondValueMargin = 0;

			// When the second value is visible, its width plus its right margin replaces the main
			// value's width in the budget rather than adding to it.
			if (useSecondValue) {
				desiredValueWidth = measureTextView(secondValue);

				// Include the second value's right margin
				secondValueMargin = ((MarginLayoutParams) secondValue.getLayoutParams()).rightMargin;
				desiredValueWidth += secondValueMargin;
			}

			// Worked example: width 480, padding 10 each side, value 120, help 40 and a visible
			// highlight 30 leave 480 - 20 - 120 - 40 - 30 = 270 for the label. A label measured at
			// 300 is then narrowed to 270.
			desiredLabelWidth = totalWidth - getPaddingLeft() - getPaddingRight() - desiredValueWidth - helpIconWidth;

			if (highlight.getVisibility() == View.VISIBLE)
				desiredLabelWidth -= highlightWidth;

			// Resize the label if it is too wide to hold
			if (labelWidth > desiredLabelWidth) {
				View valueToModify = useSecondValue ? secondValue : value;

				// set new layout params on our Label element, keeping its rules
				RelativeLayout.LayoutParams lp = (LayoutParams) label.getLayoutParams();
				RelativeLayout.LayoutParams newLP = new RelativeLayout.LayoutParams((int) desiredLabelWidth,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				int[] labelRules = lp.getRules();

				for (int i = 0; i < labelRules.length; i++)
					newLP.addRule(i, labelRules[i]);

				label.setLayoutParams(newLP);

				// set new layout params for value, dropping its RIGHT_OF rule
				RelativeLayout.LayoutParams valueLP = (LayoutParams) valueToModify.getLayoutParams();
				// The rebuilt params copy only width, height and rules. The second value's right
				// margin is the only margin carried over; other margins start at zero.
				RelativeLayout.LayoutParams newValueLP = new RelativeLayout.LayoutParams(valueLP.width, valueLP.height);

				if (useSecondValue)
					newValueLP.rightMargin = secondValueMargin;

				int[] valueRules = valueLP.getRules();
				for (int i = 0; i < valueRules.length; i++)
					if (i != RelativeLayout.RIGHT_OF)
						newValueLP.addRule(i, valueRules[i]);

				valueToModify.setLayoutParams(newValueLP);

				_layout(this);
				// Marks that a later size change must also ask the parent to relayout.
				didResize = true;
				return true;
			}
		}
		else
			deferredResizing = false;

		return false;
	}

	/**
	 * @brief Immediately re-measure and lay out the given view
	 */
	private void _layout(View v) {
		// Re-measures at exactly the current measured width with the height capped at the current
		// height. It then lays out in place, keeping left, top and right.
		v.measure(MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				v.getMeasuredHeight(), MeasureSpec.AT_MOST));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getTop() + v.getMeasuredHeight());
	}

	/**
	 * @brief Measure width of a text view, including its horizontal padding.
	 */
	private float measureTextView(TextView tv) {
		float rtrn = WidgetUtils.measureText(tv);
		// Horizontal padding is included so the result matches the room the view needs.
		return rtrn + (tv.getPaddingRight() + tv.getPaddingLeft());
	}

	/**
	 * Set the view type, only TYPE_STRING and TYPE_CHECKBOX are supported by ValueLabel
	 * 
	 * @param newType
	 */
	public void setType(int newType) {
		if (type == newType || type != TYPE_STRING && type != TYPE_CHECKBOX)
			return;

		type = newType;
		value.setVisibility(type == TYPE_STRING ? View.VISIBLE : View.GONE);

		if (cbvalueContainer != null)
			cbvalueContainer.setVisibility(type == TYPE_CHECKBOX ? View.VISIBLE : View.GONE);
		else
			cbvalue.setVisibility(type == TYPE_CHECKBOX ? View.VISIBLE : View.GONE);

		invalidate();
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
		value.setTextColor(color);
		secondValue.setTextColor(color);
	}

	/**
	 * Listener for Value changes
	 */
	public static interface OnChangeListener {
		void cbValueChanged(boolean newValue);

		void textValueChanged(String newValue);

		void textSizeShrunk(ValueLabel view, float newSize);
	}

}
