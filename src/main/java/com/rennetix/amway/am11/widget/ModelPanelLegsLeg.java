/*
 * Displays one leg: its name, qualifier icons and personal PV, plus its potential change and
 * 150-PV circle count once setPotentialMode has shown those containers. setLeg stores the leg so
 * that tapping the row opens the add-leg dialog for it in the same mode. setPotentialMode must
 * come before setLeg, or the change and circles fields stay empty.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.math.PreciseNumber;

import java.math.RoundingMode;

public class ModelPanelLegsLeg extends RelativeLayout implements View.OnClickListener {

	private TextView name;
	private LATextView pv, change, circles;
	private ImageView qualifier50, qualifier200;
	private View changeContainer, circlesContainer;
	
	private boolean isPotential = false;
	/**
	 * Null until setLeg runs; a tap before then passes null to the dialog, just as the add-leg
	 * button does.
	 */
	private Leg leg;
	
	public ModelPanelLegsLeg(Context context) {
		super(context);
		init(context,null);
	}

	public ModelPanelLegsLeg(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.widget_model_panel_legs_leg, this, true);
		
		name = (TextView)findViewById(R.id.name);
		
		pv = (LATextView)findViewById(R.id.model_panel_legs_leg_pv);
		
		change = (LATextView)findViewById(R.id.model_panel_legs_leg_change);
		circles = (LATextView)findViewById(R.id.model_panel_legs_leg_circles);
		
		changeContainer = findViewById(R.id.model_panel_legs_leg_change_container);
		circlesContainer = findViewById(R.id.model_panel_legs_leg_circles_container);
		
		qualifier50 = (ImageView)findViewById(R.id.qualifier_50);
		qualifier200 = (ImageView)findViewById(R.id.qualifier_200);
		
		setOnClickListener(this);
	}

	public void setPotentialMode() {
		isPotential = true;
		changeContainer.setVisibility(View.VISIBLE);
		circlesContainer.setVisibility(View.VISIBLE);
	}
	
	public void setLeg(BusinessModel model, Leg leg) {
		this.leg = leg;
		name.setText(leg.getName());
		// INVISIBLE keeps the icon's space reserved whether it is shown or not.
		qualifier50.setVisibility(leg.isQualifier50()? View.VISIBLE : View.INVISIBLE);
		qualifier200.setVisibility(leg.isQualifier200()? View.VISIBLE : View.INVISIBLE);
		// whole numbers for PV
		pv.formatMessageAndSet(leg.getPersonalPV().asInt());
		
		// The visibility check stands in for the potential flag; the containers are shown only by
		// setPotentialMode.
		if (changeContainer.getVisibility()==View.VISIBLE) {
			String potentialChange = model.getCurrency().convertAndFormat(model.getPotentialDifferential(leg));
			change.setText(potentialChange);
		}
		if (circlesContainer.getVisibility()==View.VISIBLE) {
			PreciseNumber c = model.get150PVCircles(leg);
			// Circles round up to whole numbers, so 2.1 becomes 3.
			c = c.setScale(0,RoundingMode.UP);
			circles.setText(String.valueOf(c.asInt()));
		}
	}
	
	@Override
	public void onClick(View view) {
		Controller.showAddLegDialog(isPotential, leg);
	}

}
