/*
 * Collects a username, password, default country and default language, and starts authentication
 * from the login button. Both text fields share a watcher that keeps the button enabled only while
 * neither field is empty, and checkButtonEnabled sets the starting state once the views are bound.
 * The spinners list the enum values in declaration order, so an ordinal works as a spinner
 * position and getCountry and getLanguage map the selected label back to an enum. The dialog
 * cannot be cancelled, back finishes the modeler, and the window behind is not dimmed.
 */
package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.RegionEnums.Country;
import com.rennetix.amway.am11.model.RegionEnums.Language;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.StringUtils;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.PositionableDialogFragment;
import com.rennetix.common.android.widget.TextWatcherPlus;

public class DialogLogin extends PositionableDialogFragment implements View.OnClickListener
{
	private EditText username;
	private EditText password;
	private TextView loginButton;
	private Spinner defaultCountry;
	private Spinner defaultLanguage;
	
	public DialogLogin() {}
	
	@Override
	public int getContentResId()
	{
		return R.layout.dialog_login;
	}

    @Override
    public void onDialogCreated( Dialog dialog )
    {
        dialog.setCanceledOnTouchOutside( false );
        dialog.setCancelable( false );

        // finish the modeler when back is pressed
        dialog.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                // Reacting only to ACTION_UP makes one press call finish once, and returning false
                // leaves the event to the default handling.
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
		Context ctxt = getContext();
		Resources res = ctxt.getResources();
		
		// These fields are assigned only here, so the watchers and the getters below depend on
		// onContentSet having run first.
		username = (EditText)v.findViewById( R.id.username );
		password = (EditText)v.findViewById( R.id.password );
		defaultCountry = (Spinner)v.findViewById( R.id.dialog_login_country );
		defaultLanguage = (Spinner)v.findViewById( R.id.dialog_login_language );
		loginButton = (TextView)v.findViewById( R.id.dialog_login_login );
		
		// make sure that the buttons are kept in the correct state
		username.addTextChangedListener( new Watcher( username ) );
        password.addTextChangedListener( new Watcher( password ) );
		
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>( ctxt, R.layout.spinner_text );
		// Labels are added in values() order, which is what lets setSelection(ordinal) below pick
		// the matching label; reordering either enum or this loop would misalign them.
		for ( Country country : Country.values() )
		{
			String text = res.getString( country.getResId() );
			countryAdapter.add( text );
		}
		countryAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		defaultCountry.setAdapter( countryAdapter );

		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>( ctxt, R.layout.spinner_text );
		for ( Language language : Language.values() )
		{
			String text = res.getString( language.getResId() );
			languageAdapter.add( text );
		}
		languageAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		defaultLanguage.setAdapter( languageAdapter );

		Language curLanguage = Controller.getCurrentLanguage();
		// Preselects the country and language the controller currently holds; for example, the
		// third Language constant selects the third entry.
		defaultLanguage.setSelection( curLanguage.ordinal() );
		Country curCountry = Controller.getCurrentCountry();
		defaultCountry.setSelection( curCountry.ordinal() );
		
		// The watchers fire only on later edits, so the button's starting state for prefilled or
		// empty fields is set here.
		checkButtonEnabled();
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.dialog_login_login )
		{
			// Disabling first also removes the click listener, so repeated taps do nothing until
			// something calls setButtonEnabled(true) again.
			setButtonEnabled( false );
			Controller.authenticate( this, username.getText().toString(), password.getText().toString() );
		}
	}

    private class Watcher extends TextWatcherPlus
    {
        public Watcher( View view )
        {
            super( view );
        }

        @Override
        public void afterTextChanged( View view, Editable editable )
        {
            setButtonEnabled(
                ( !StringUtils.isNullOrEmpty( username.getText().toString() )
                        && !StringUtils.isNullOrEmpty( password.getText().toString() ) ) );
        }
    }

	public void setButtonEnabled( boolean enabled )
	{
		// Disabled means a different background and no click listener at all, so onClick is
		// reached only while the button is enabled.
		WidgetUtils.setBackgroundPreservePadding( loginButton,
				enabled ? R.drawable.dialog_profile_continue : R.drawable.dialog_login_login_disabled );
		loginButton.setOnClickListener( !enabled ? null : this );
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

    private void checkButtonEnabled()
	{
		boolean enabled = false;
		if (    !StringUtils.isNullOrEmpty( username.getText().toString() )
		     && !StringUtils.isNullOrEmpty( password.getText().toString() ) )
		{
			enabled = true;
		}
		Log.d( "enabled: "+enabled );
		setButtonEnabled( enabled );
	}
	
	public Country getCountry()
	{
		// Turns the selected label back into a Country through the resources, reversing the lookup
		// that filled the spinner.
		return Country.getFromString(
				getContext().getResources(),
				(String)defaultCountry.getSelectedItem() );
	}
	
	public Language getLanguage()
	{
		return Language.getFromString(
				getContext().getResources(),
				(String)defaultLanguage.getSelectedItem() );
	}
	
	public String getUsername()
	{
		return username.getText().toString();
	}

}
