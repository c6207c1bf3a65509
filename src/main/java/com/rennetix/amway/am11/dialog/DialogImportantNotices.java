/*
 * Shows the notices help page in a dialog that touch and cancel cannot close; pressing back
 * finishes the modeler instead. Each web view that is added is hooked to this class, so scrolling
 * the text to its end enables the continue button. On phones the header is dropped and the text is
 * padded, and the window behind is not dimmed.
 */
package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.widget.WebViewPlus;

public class DialogImportantNotices extends DialogHelp
        implements WebViewPlus.WebViewPlusListener
{
	public DialogImportantNotices()
	{
		super( DisplayType.NOTICE );
	}

    @Override
    public void onDialogCreated( Dialog dialog )
    {
        dialog.setCanceledOnTouchOutside( false );
        dialog.setCancelable( false );

        dialog.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP calls finish once per press rather than on both the
                // down and the up event, and returning false still lets the default handling run.
                if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    Controller.getModeler().finish();
                }
                return false;
            }
        } );
    }

	@Override
	public void onContentSet( View v )
	{
		super.onContentSet( v );
		setHelpResId( R.array.dialog_important_notice );
		if ( !Controller.isTablet() )
        {
            setHeader( null );

            int padding = (int) getActivity().getResources().getDimension( R.dimen.dialog_help_notice_text_padding );
            dht.helpTextContainer.setPadding( padding, 0, padding, padding );
        }
	}

    @Override
    public void onStart()
    {
        super.onStart();
        if ( getShowsDialog() )
        {
            WindowManager.LayoutParams wmLP = getDialog().getWindow().getAttributes();

            wmLP.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getDialog().getWindow().setAttributes( wmLP );
        }
    }

	@Override
	protected void onNewWebViewAdded( WebViewPlus view )
	{
		view.setListener( this );
	}

	@Override
	public void onScrollChanged( int l, int t, int oldl, int oldt )
	{
		WebViewPlus helpText = getHelpText();
		// Content height is unscaled, so it is multiplied by the scale before the visible height
		// is subtracted: 1000 × 1.5 = 1500, minus a 600 px view gives 900, and t = 899 passes the
		// 2-pixel tolerance.
		int maxScroll = (int)Math.floor( helpText.getContentHeight()*helpText.getScale() ) - helpText.getHeight();
		Log.d( "Scroll changed: "+maxScroll+", top: "+t+", enabled: "+(Math.abs( maxScroll-t ) < 2) );
		if ( Math.abs( maxScroll-t ) < 2 || t >= maxScroll )
		{
			setContinueButtonEnabled( true );
		}
	}
}
