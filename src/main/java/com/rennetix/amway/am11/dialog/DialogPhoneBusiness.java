/*
 * Phone-sized page for editing the personal PV, retail PV and qualifier checkbox of either the
 * potential or the baseline business, as chosen by the inherited isPotential flag. setModel copies
 * the IBO's values into the widgets, and EntryWatcher writes user edits back into the controller's
 * model, skipping any change made while the controller is refreshing. Two buttons move to other
 * phone pages through the controller.
 */
package com.rennetix.amway.am11.dialog;

import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.LabeledTextEntry;
import com.rennetix.amway.am11.widget.ValueLabel;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.widget.TextWatcherPlus;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class DialogPhoneBusiness extends BasePhoneDialog
		implements View.OnClickListener
{
	private LabeledTextEntry personalPV;
	private LabeledTextEntry retailPV;
	private ValueLabel totalPV;
	private ValueLabel qualifier;
	
	@Override
	public int getContentResId()
	{
		return R.layout.dialog_phone_business;
	}
	
	@Override
	public void onContentSet( View v )
	{
	    personalPV = (LabeledTextEntry)v.findViewById( R.id.personal_pv );
	    retailPV = (LabeledTextEntry)v.findViewById( R.id.retail_pv );
	    totalPV = (ValueLabel)v.findViewById( R.id.total_pv );
	    qualifier = (ValueLabel)v.findViewById( R.id.qualifier );

        // Only an exact DENSITY_XHIGH match clears the margin; other densities keep the value from
        // the layout.
        int dpi = getActivity().getResources().getDisplayMetrics().densityDpi;
        boolean xhdpi = (dpi == DisplayMetrics.DENSITY_XHIGH);
        if ( xhdpi )
        {
            // remove the qualifier's right margin on xhdpi devices
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)qualifier.getLayoutParams();
            lp.rightMargin = 0;
            qualifier.setLayoutParams( lp );
        }

	    findViewById( R.id.adjust_your_product_mix ).setOnClickListener( this );
	    findViewById( R.id.dialog_phone_business_continue ).setOnClickListener( this );

        // Filling the widgets before the watchers are attached keeps this initial fill from being
        // written back to the model as an edit.
        setModel( Controller.getModel() );

        personalPV.addValueTextChangedListener( new EntryWatcher( personalPV ) );
        retailPV.addValueTextChangedListener( new EntryWatcher( retailPV ) );
        // One EntryWatcher class serves both kinds of widget: the text entries use
        // afterTextChanged and the checkbox label uses cbValueChanged.
        qualifier.setOnChangeListener( new EntryWatcher( qualifier ) );
	}

    private class EntryWatcher extends TextWatcherPlus implements ValueLabel.OnChangeListener
    {
        public EntryWatcher( View v )
        {
            super( v );
        }

        @Override
        public void afterTextChanged( View view, Editable editable )
        {
            // Changes made while the controller reports a refresh are ignored, so they are not
            // written back into the model as user edits.
            if ( Controller.isInRefresh() )
            {
                return;
            }

            PreciseNumber val;
            try
            {
                // Text that PreciseNumberFactory cannot parse is logged and dropped, so the model
                // keeps its previous value.
                val = PreciseNumberFactory.build( editable.toString() );
            }
            catch ( Exception e )
            {
                Log.e( "Could not parse value.", e );
                return;
            }
            Model model = Controller.getModel();
            if ( model != null )
            {
                boolean showOverPVError = false;

                switch ( view.getId() )
                {
                    case R.id.personal_pv:
                        // The setters return true when the over-PV-limit help should be shown; any
                        // other view id leaves the flag false.
                        showOverPVError = model.setPersonalPV( isPotential, val );
                        break;
                    case R.id.retail_pv:
                        showOverPVError = model.setRetailPV( isPotential, val );
                        break;
                }

                if ( showOverPVError )
                {
                    // show already exceeded pv warning dialog
                    Controller.showHelp( R.array.over_pv_limit_error );
                }
            }
        }

        @Override
        public void textValueChanged( String newValue )
        {
            // ignore this
        }

        @Override
        public void cbValueChanged( boolean checked )
        {
            Model model = Controller.getModel();
            if ( model != null )
            {
                if ( Controller.isInRefresh() )
                {
                    return;
                }
                model.setQualifier50( isPotential, checked );
            }
        }

        @Override
        public void textSizeShrunk( ValueLabel label, float newSize )
        {
            // ignore this
        }
    }
	
	@Override
	public void setModel( Model model )
	{
        if ( model != null )
		{
		    Log.d( "set model: "+isPotential );
			BusinessModel bModel;
			// isPotential picks which of the model's two businesses this page shows and edits.
			if ( isPotential )
				bModel = model.getPotential();
			else
				bModel = model.getBaseline();
			IBO ibo = bModel.getIBO();

			Log.d( "ibo: "+ibo+", "+(ibo != null ? ibo.getPersonalPV() : "null") );
			// Values are shown as whole numbers through asInt; totalPV has no watcher, so it
			// changes only when setModel runs again.
			personalPV.setValue( ibo.getPersonalPV().asInt() );
			retailPV.setValue( ibo.getRetailPV().asInt() );
			totalPV.setValue( String.valueOf( ibo.getTotalPV().asInt() ) );
			qualifier.setValue( ibo.isQualifier50() );
		}
	}

	@Override
	public void onClick( View v )
	{
		int id = v.getId();
		if ( id == R.id.adjust_your_product_mix )
		{
			// Both buttons call the same transition and differ only in the final argument.
			Controller.performPhoneTransition( getDialogId(), true, 1 );
		}
		else if ( id == R.id.dialog_phone_business_continue )
		{
			Controller.performPhoneTransition( getDialogId(), true, 0 );
		}
	}
}
