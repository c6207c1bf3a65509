/*
 * Phone page that lists the legs of the potential or baseline business as ModelPanelLegsLeg rows.
 * setModel rebuilds the list from scratch on each call, asking the legs object for two sorted
 * groups and, in potential mode only, placing a separator between them when the second group has
 * entries. The continue button moves on through the controller and reads view results in potential
 * mode.
 */
package com.rennetix.amway.am11.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.ModelPanelLegsLeg;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;

import java.util.ArrayList;
import java.util.List;

public class DialogPhoneLegs extends BasePhoneDialog
        implements View.OnClickListener
{
    private LinearLayout legsContainer;
    private LATextView separator;
    private LATextView continueButton;

    @Override
    public int getContentResId()
    {
        return R.layout.dialog_phone_legs;
    }

    @Override
    public void onContentSet( View v )
    {
        continueButton = (LATextView)findViewById( R.id.dialog_phone_legs_continue );
        continueButton.setOnClickListener( this );
        if ( isPotential )
        {
            continueButton.setLAText( R.string.view_results );
        }

        legsContainer = (LinearLayout)findViewById( R.id.legs_container );

        // extract the legs separator object
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated once with no parent, so each setModel call can insert the same separator view
        // into the container.
        separator = (LATextView)inflater.inflate( R.layout.widget_model_panel_legs_leg_separator, null, true );
        WidgetUtils.fixBackgroundRepeat( separator );

        setModel( Controller.getModel() );
    }

    private void addLegView( BusinessModel model, Leg leg )
    {
        ModelPanelLegsLeg legView = new ModelPanelLegsLeg( getContext() );
        if ( isPotential )
        {
            legView.setPotentialMode();
        }
        legView.setLeg( model, leg );
        legsContainer.addView( legView );
    }

    @Override
    public void setModel( Model model )
    {
        if ( model != null )
        {
            BusinessModel bModel;
            if ( isPotential )
            {
                bModel = model.getPotential();
            }
            else
            {
                bModel = model.getBaseline();
            }

            // empty legs container before adding anything
            legsContainer.removeAllViews();

            List<Leg> legs1 = new ArrayList<Leg>();
            List<Leg> legs2 = new ArrayList<Leg>();
            // getSortedLegs fills the two empty lists in place rather than returning them.
            bModel.getLegs().getSortedLegs( isPotential, legs1, legs2 );
            for ( Leg leg : legs1 )
            {
                addLegView( bModel, leg );
            }
            // When the second group is empty no separator is shown, and baseline mode never shows
            // one.
            if ( isPotential && legs2.size() > 0 )
            {
                legsContainer.addView( separator );
            }
            for ( Leg leg : legs2 )
            {
                addLegView( bModel, leg );
            }
        }
    }

    @Override
    public void onClick( View v )
    {
        if ( v.getId() == R.id.dialog_phone_legs_continue )
        {
            Controller.performPhoneTransition( getDialogId(), true, 0 );
        }
    }
}
