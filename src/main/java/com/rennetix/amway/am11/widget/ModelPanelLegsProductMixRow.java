/*
 * Shows one product-mix row as a label, an editable whole-number percentage and a retail text, and
 * writes typed percentages into the controller's model as fractions of spend. Edits go to the
 * baseline or potential model and to the row index set with setRow. Model values come back through
 * set(), and the refresh guard in afterTextChanged keeps those writes from going back to the
 * model. Column widths come from three integer resource weights. They are turned into percentages
 * once, kept in a static array shared by every row, and applied in onMeasure.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class ModelPanelLegsProductMixRow extends TableRow implements TextWatcher {

	private LATextView label;
	private EditText value;
	private TextView retail;
	/**
	 * Chooses whether edits go to the potential or the baseline model; it can only be switched on,
	 * through setPotentialMode.
	 */
	private boolean isPotentialMode = false;

	/**
	 * Index of this row in the product mix, passed with every edit; it stays 0 until setRow is
	 * called.
	 */
	private int row = 0;

	public ModelPanelLegsProductMixRow(Context context) {
		super(context);
		init(context, null);
	}

	public ModelPanelLegsProductMixRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_model_panel_legs_product_mix_row, this, true);

		setGravity(Gravity.CENTER_VERTICAL);

		label = (LATextView)findViewById(R.id.row_label);
		value = (EditText)findViewById(R.id.row_value);
		retail = (TextView)findViewById(R.id.row_retail);


		// The watcher is registered before the attribute text is applied below, so that initial
		// setText also reaches afterTextChanged.
		value.addTextChangedListener(this);

		// process attributes (index 0: label text, index 2: value text)
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Common);
		if ( a.hasValue(0) ) {
			label.setLAText(a.getResourceId(0, 0));
		}

		if ( a.hasValue(2)) {
			TypedValue textValue = a.peekValue(2);
			// The attribute may hold a literal string or a resource reference; checking the type
			// keeps a literal from being read as resource id 0.
			if (textValue.type == TypedValue.TYPE_STRING) {
				value.setText(a.getString(2));
			} else {
				value.setText(a.getResourceId(2, 0));
			}
		}

		a.recycle();
		// index 0: retail text
		a = context.obtainStyledAttributes(attrs, R.styleable.ModelPanelLegsProductMixRow);
		if ( a.hasValue(0)) {
			TypedValue textValue = a.peekValue(0);
			if (textValue.type == TypedValue.TYPE_STRING) {
				retail.setText(a.getString(0));
			} else {
				retail.setText(a.getResourceId(0, 0));
			}
		}

		a.recycle();


		// Every row calls this, but only the first call does the work; later rows reuse the cached
		// static array.
		ensureWidthsCalculated(getContext().getResources());

	}

	/**
	 * The weights are read once per process from whichever Resources comes first. Each weight is
	 * divided by the total and truncated, and any shortfall goes to the last column. Example:
	 * weights 1,1,1 give 33,33,33, which sums to 99, so the last column becomes 34.
	 */
	public static void ensureWidthsCalculated(Resources res) {
		if ( percentWidths == null ) {
			// read values in
			int[] widthValues = new int[] {
					res.getInteger(R.integer.model_panel_legs_product_mix_column_weight_1),
					res.getInteger(R.integer.model_panel_legs_product_mix_column_weight_2),
					res.getInteger(R.integer.model_panel_legs_product_mix_column_weight_3)
			};

			// calculate percentages
			double total = widthValues[0] + widthValues[1] + widthValues[2];
			percentWidths = new int[] {
					(int)((widthValues[0]/total)*100),
					(int)((widthValues[1]/total)*100),
					(int)((widthValues[2]/total)*100),
			};


			// due to rounding issues, we need to recalculate the % and add the difference to the last entry
			int sum = 100;
			// Truncation only rounds down, so what is left of 100 here is the number of percent
			// lost to rounding.
			for (int x = 0; x < 3; x++) {
				sum -= percentWidths[x];
			}
			if ( sum != 0 ) {
				percentWidths[2]+=sum; // add the difference to the last column
			}
		}
	}

	/**
	 * Shared by all instances and null until ensureWidthsCalculated runs; onMeasure passes it as
	 * the three column percentages.
	 */
	public static int[] percentWidths = null;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] reqSize = WidgetUtils.calculateOnMeasure(this, percentWidths, widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(reqSize[0], reqSize[1]);

	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setPotentialMode() {
		this.isPotentialMode = true;
	}

	/**
	 * The model holds a fraction, so it is scaled by 100 and made an int: 0.25 shows as "25".
	 * Setting the text also fires afterTextChanged. When the field has focus, the cursor is moved
	 * to the end so typing carries on after the new text.
	 */
	public void set(PreciseNumber percentOfSpend, String retailEarned) {
		value.setText(String.valueOf(percentOfSpend.multiply("100").asInt()));
		retail.setText(retailEarned);
		if ( value.hasFocus() ) {
			value.setSelection(value.getText().length());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {} // ignored

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}// ignored

	/**
	 * This reverses set(): text "25" becomes 0.25 for this row. Text that can't be parsed is
	 * logged and dropped, and the model keeps its last value. Nothing is written when no business
	 * model is loaded for this mode.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// only handle the event if this isn't a programmatic change
		if ( !Controller.isInRefresh() ) {
			PreciseNumber val = null;;
			try {
				val = PreciseNumberFactory.build(s.toString());
			} catch (Exception e) {
				Log.e("Could not parse value.", e);
				return;
			}

			BusinessModel bModel = Controller.getLoadedBusinessModel(isPotentialMode);
			if ( bModel != null ) {
				Log.d("Setting on " + (isPotentialMode ? "potential" : "baseline"));
				Controller.getModel().setPMixPercentOfSpend(isPotentialMode, val.divide("100"), row);
			}
		}
	}

	public EditText getValueWidget() {
		return value;
	}

}
