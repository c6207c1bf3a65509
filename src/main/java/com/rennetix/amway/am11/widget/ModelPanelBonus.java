/*
 * Shows group PV, group BV and the bonus for a business model in three value labels, and keeps
 * their text sizes equal. Each label reports through textSizeShrunk when its text shrinks, and the
 * new size is recorded. Once all three have reported, every label is set to the smallest size and
 * the records are cleared for the next round.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.StringUtils;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.math.PreciseNumber;

public class ModelPanelBonus extends RelativeLayout implements ValueLabel.OnChangeListener {

    private boolean isPotential = false;
    private LinearLayout root;
    private ValueLabel groupPV, groupBV, bonus;
    /**
     * -1 means that label has not reported a shrink since the sizes were last made equal.
     */
    private float groupPVTextSize = -1;
    private float groupBVTextSize = -1;
    private float bonusTextSize = -1;

    public ModelPanelBonus(Context context) {
        super(context);
        init(context, null);
    }

    public ModelPanelBonus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        long start = System.currentTimeMillis();

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_model_panel_bonus, this, true);

        root = (LinearLayout)findViewById(R.id.bonus_root);
        groupPV = (ValueLabel)findViewById(R.id.group_pv);
        groupBV = (ValueLabel)findViewById(R.id.group_bv);
        bonus = (ValueLabel)findViewById(R.id.bonus);

        groupPV.setOnChangeListener( this );
        groupBV.setOnChangeListener( this );
        bonus.setOnChangeListener( this );

        Log.d(getClass().getSimpleName() + " init: " + (System.currentTimeMillis() - start));
    }

    /**
     * Waits until all three sizes are known. With 14, 12 and 13, for example, the minimum is 12;
     * each label is first set to 11 and then to 12.
     */
    private void makeTextSizesConsistent() {
        if(groupPVTextSize < 0 || groupBVTextSize < 0 || bonusTextSize < 0) {
            return;
        }
        float minSize = Math.min(groupPVTextSize, groupBVTextSize);
        minSize = Math.min(minSize, bonusTextSize);
        groupPV.setTextSize(minSize - 1);
        groupBV.setTextSize(minSize - 1);
        bonus.setTextSize(minSize - 1);

        groupPV.setTextSize(minSize);
        groupBV.setTextSize(minSize);
        bonus.setTextSize(minSize);

        // Clearing the records makes the next round wait again for all three labels to report.
        groupPVTextSize = -1;
        groupBVTextSize = -1;
        bonusTextSize = -1;
    }

    public void setPotentialMode() {
        WidgetUtils.setBackgroundPreservePadding(root, R.drawable.model_panel_bonus_bkg_potential);
        isPotential = true;
    }

    /**
     * The bonus label text depends on the IBO taken from the baseline model loaded in Controller,
     * not from bm, while the PV, BV and percent values come from bm.
     */
    public void setBusinessModel(BusinessModel bm) {
        IBO ibo = Controller.getLoadedBaselineBusinessModel().getIBO();
        String bonusBracket;
        IBO.BusinessLevel hbLevel = ibo.getHighestBusinessLevel();

        // Its return value is not used; the call runs before getIBOBonusPercent is read.
        bm.getBonuses();
        PreciseNumber bonusPercent = bm.getIBOBonusPercent();
        // With a bonus of at least 0.25 and a highest level above BELOW_PLATINUM, the level's name
        // is shown; 0.21, or any lower level, shows the percentage text instead.
        if(bonusPercent.asDouble() >= 0.25 && hbLevel.ordinal() > IBO.BusinessLevel.BELOW_PLATINUM.ordinal()) {
            bonusBracket = getContext().getResources().getString(hbLevel.getResId());
        } else {
            bonusBracket = StringUtils.toPercent(bonusPercent.asDouble());
        }
        // Group PV and BV are shown rounded to whole numbers.
        groupPV.setValue(String.valueOf(bm.getGroupPV().roundToInt()));
        groupBV.setValue(String.valueOf(bm.getGroupBV().roundToInt()));
        bonus.setValue(bonusBracket);
    }

    /**
     * Left empty; of the ValueLabel callbacks, only textSizeShrunk is acted on in this class.
     */
    @Override
    public void cbValueChanged(boolean value) {
    }

    @Override
    public void textValueChanged(String value) {
    }

    @Override
    public void textSizeShrunk(ValueLabel widget, float newTextSize) {
        // The reporting label is identified by its view id; a label with any other id is not
        // recorded, but the consistency check still runs.
        int id = widget.getId();
        if(id == R.id.group_pv) {
            groupPVTextSize = newTextSize;
        }
        else if(id == R.id.group_bv) {
            groupBVTextSize = newTextSize;
        }
        else if(id == R.id.bonus) {
            bonusTextSize = newTextSize;
        }
        makeTextSizesConsistent();
    }
}
