/*
 * Combines header, legs, bonus and results sub-panels and forwards potential mode and the business
 * model to all four. isPotential is added to the saved-state keys, so a baseline panel and a
 * potential panel can save into the same Bundle without overwriting each other. Initialization and
 * measuring times are logged.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.common.android.Log;

public class ModelPanel extends RelativeLayout {

    private ModelPanelHeader header;
    private ModelPanelLegs legs;
    private ModelPanelBonus bonus;
    private ModelPanelResults results;

    private boolean isPotential = false;

    public ModelPanel(Context context) {
        super(context);
        init(context, null);
    }

    public ModelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        long start = System.currentTimeMillis();

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_model_panel, this, true);

        header = (ModelPanelHeader)findViewById(R.id.model_panel_header);
        legs = (ModelPanelLegs)findViewById(R.id.model_panel_legs);
        bonus = (ModelPanelBonus)findViewById(R.id.model_panel_bonus);
        results = (ModelPanelResults) findViewById(R.id.model_panel_results);

        Log.d(getClass().getSimpleName() + " init: " + (System.currentTimeMillis()-start));
    }

    /**
     * The state keys depend on isPotential, so this must be called before saveInstanceState or
     * restoreInstanceState for the two calls to use the same keys.
     */
    public void setPotentialMode() {
        isPotential = true;
        header.setPotentialMode();
        bonus.setPotentialMode();
        legs.setPotentialMode();
        results.setPotentialMode();
    }

    public void setBusinessModel(BusinessModel bm) {
        header.setBusinessModel(bm);
        bonus.setBusinessModel(bm);
        legs.setBusinessModel(bm);
        results.setBusinessModel(bm);
    }

    @Override public void onMeasure(int widthSpec, int heightSpec) {
        long start = System.currentTimeMillis();
        super.onMeasure(widthSpec, heightSpec);
        Log.d(getClass().getSimpleName() + ": onMeasure ("+isPotential+") took " +
                (System.currentTimeMillis() - start) + " ms");
    }

    public void saveInstanceState(Bundle outState) {
        // The key includes the mode, for example "resultPanelOpen-true" for a potential panel.
        outState.putBoolean("resultPanelOpen-" + isPotential, results.isResultsPanelOpen());
        outState.putBoolean("pMixPanelOpen-" + isPotential, legs.isProductMixPanelOpen());
    }

    public void restoreInstanceState(Bundle inState) {
        // Keys that are missing from the Bundle restore both sub-panels as closed.
        results.setResultsPanelOpen( inState.getBoolean("resultPanelOpen-"+isPotential, false) );
        legs.setProductMixPanelOpen( inState.getBoolean("pMixPanelOpen-"+isPotential, false) );
    }

}
