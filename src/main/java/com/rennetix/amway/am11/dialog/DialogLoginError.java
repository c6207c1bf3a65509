/*
 * Shows a login error: setText puts the error header above the given message, passed as text or as
 * a string resource, and wraps the message as HTML for the body.
 */
package com.rennetix.amway.am11.dialog;

import com.rennetix.amway.am11.R;

public class DialogLoginError extends DialogHelp
{
    public DialogLoginError()
    {
        super( DisplayType.LOGIN_ERROR );
    }

    public void setText( String text )
    {
        String headerText = getContext().getResources().getString( R.string.error );
        setHeader( headerText );
        setBody( wrapWithHTML( text ) );
    }

    public void setText( int resId )
    {
        setText( getContext().getResources().getString( resId ) );
    }
}
