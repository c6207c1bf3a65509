/*
 * Phone page showing the product mix of the potential or baseline business: seven fixed rows, one
 * per product slot, plus group PV, group BV, bonus level and potential profit. setModel computes
 * every figure from the model and writes it into the views, while the charge-retail-profit
 * checkbox writes back into the model unless the controller is refreshing. validatePMix hands the
 * check to ModelPanelLegs for the same mode.
 */
package com.rennetix.amway.am11.dialog;

import android.view.View;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.model.Product;
import com.rennetix.amway.am11.model.ProductMix;
import com.rennetix.amway.am11.widget.ModelPanelLegs;
import com.rennetix.amway.am11.widget.ModelPanelLegsProductMixRow;
import com.rennetix.amway.am11.widget.ValueLabel;
import com.rennetix.common.android.util.StringUtils;
import com.rennetix.common.math.PreciseNumber;

public class DialogPhoneProductMix extends BasePhoneDialog
{
	private ModelPanelLegsProductMixRow[] pMixRows;

    private ValueLabel chargeRetailProfit;

	private TextView pMixGroupPV;
    private TextView pMixGroupBV;
	private TextView pMixGroupBonusLevel;
	private TextView pMixGroupPotentialProfit;
	
	@Override
	public int getContentResId()
	{
		return R.layout.dialog_phone_product_mix;
	}
	
	@Override
	public void onContentSet( View v )
	{
		pMixRows = new ModelPanelLegsProductMixRow[] { 
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_1 ),
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_2 ),
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_3 ),
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_4 ),
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_5 ),
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_6 ),
			(ModelPanelLegsProductMixRow)findViewById( R.id.model_panel_legs_product_mix_7 ) };
		
		// Each row is given its index, which matches the product index setModel reads from the
		// product mix for that row.
		for ( int x = 0; x < pMixRows.length; ++x )
			pMixRows[x].setRow( x );
		
		if ( isPotential )
		{
			for ( int x = 0; x < pMixRows.length; ++x )
				pMixRows[x].setPotentialMode();
		}
		
		chargeRetailProfit = (ValueLabel)findViewById( R.id.charge_retail_profit );

		pMixGroupPV = (TextView)findViewById( R.id.pmix_group_pv );
        pMixGroupBV = (TextView)findViewById( R.id.pmix_group_bv );
		pMixGroupBonusLevel = (TextView)findViewById( R.id.pmix_group_bonus_level );
		pMixGroupPotentialProfit = (TextView)findViewById( R.id.pmix_group_potential_profit );

		chargeRetailProfit.getLayoutParams();
		
		chargeRetailProfit.setOnChangeListener( new ValueLabel.OnChangeListener()
        {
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
                    // Changes made while the controller is refreshing are not written back, so a
                    // redraw is not taken for a user edit.
                    if ( Controller.isInRefresh() )
                    {
                        return;
                    }
                    model.setChargesRetailProfit( isPotential, checked );
                }
            }

            @Override
            public void textSizeShrunk( ValueLabel label, float newSize )
            {
                // ignore this
            }
        } );

        setModel( Controller.getModel() );
	}

	@Override
	public void setModel( Model model )
	{
        if ( model != null )
		{
			BusinessModel bModel;
			if ( isPotential )
				bModel = model.getPotential();
			else
				bModel = model.getBaseline();
			// The highest business level always comes from the baseline IBO, even when this page
			// shows the potential business.
			IBO.BusinessLevel hbLevel = model.getBaseline().getIBO().getHighestBusinessLevel();
			
			ProductMix pMix = bModel.getProductMix();
			IBO ibo = bModel.getIBO();
			PreciseNumber totalPV = ibo.getTotalPV();
			PreciseNumber groupPV = bModel.getGroupPV();
            PreciseNumber groupBV = bModel.getGroupBV();
			PreciseNumber bonusPercent = bModel.getBonuses().getBonusPercent( bModel.getTotalPV() );
			PreciseNumber totalRetailEarned = bModel.getTotalRetailEarned();
			PreciseNumber totalMoneySpent = pMix.getTotalMoneySpent( totalPV );
			PreciseNumber customerOrRetailPV = ibo.getRetailPV();
			boolean chargeRetail = ibo.isChargesRetailProfit();
			
			String bonusBracket;
			// The level's name replaces the percentage only when the bonus is at least 25% and the
			// highest level is above BELOW_PLATINUM. For example, 0.25 with a higher level shows
			// that level's label, while 0.21, or any bonus with a level at or below
			// BELOW_PLATINUM, shows the formatted percentage.
			if ( bonusPercent.asDouble() >= 0.25
					&& hbLevel.ordinal() > IBO.BusinessLevel.BELOW_PLATINUM.ordinal() )
			{
				bonusBracket = getContext().getResources().getString( hbLevel.getResId() );
			}
			else
			{
				bonusBracket = StringUtils.toPercent( bonusPercent.asDouble() );
			}

			pMixGroupPV.setText( String.valueOf( groupPV.asInt() ) );
            pMixGroupBV.setText( String.valueOf( groupBV.asInt() ) );
			pMixGroupBonusLevel.setText( bonusBracket );
			pMixGroupPotentialProfit.setText(
			        bModel.getCurrency().convertAndFormat( totalRetailEarned ) );

			chargeRetailProfit.setValue( chargeRetail );

			// The loop runs over all seven rows, so the product mix must hold a product for
			// indexes 0 to 6.
			for ( int x = 0; x < pMixRows.length; ++x )
			{
				Product product = pMix.getProduct( x );
				// Each product's money spent is derived from the total spent across the mix. Its
				// retail earnings are worked out from that amount together with the retail and
				// total PV, then converted and formatted in the business's currency.
				PreciseNumber moneySpent = product.getMoneySpent( totalMoneySpent );
				String retailEarned = bModel.getCurrency().convertAndFormat(
						product.getRetailEarned( moneySpent, customerOrRetailPV, totalPV ) );
				pMixRows[x].set( product.getPercentOfSpend(), retailEarned );
			}
		}
	}
	
	public boolean validatePMix()
	{
		// Validation is delegated to a static check that receives only the mode, not this dialog's
		// views.
		return ModelPanelLegs.validatePMix( isPotential );
	}
}
