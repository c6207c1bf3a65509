/*
 * Combines a label, an editable value and an optional help icon, all set up from attributes of
 * R.styleable.Common. When a help resource id is given, the icon is shown and tapping it passes
 * that id to Controller.showHelp; otherwise the value gets a background without room for the icon.
 * The public methods wrap the EditText for reading, writing and watching its text.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.widget.LATextView;

public class LabeledTextEntry extends RelativeLayout {

    private int helpResId;
    private EditText value;

    public LabeledTextEntry(Context context) {
        super( context );
        init(context, null);
    }

    public LabeledTextEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_labeled_text_entry, this, true);

        // The click handler reads helpResId when tapped, so it opens whatever id was read from the
        // attributes.
        final ImageView help = (ImageView)findViewById(R.id.labeledtextentry_help);
        LATextView label = (LATextView)findViewById(R.id.labeledtextentry_label);
        value = (EditText)findViewById(R.id.labeledtextentry_value);

        help.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Controller.showHelp(helpResId);
            }
        });

        // Indices into R.styleable.Common: 0 label text, 1 help id, 2 initial value, 3 input type
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.Common );
        if( a.hasValue( 1 )) {
            helpResId = a.getResourceId( 1, 0 );
        }
        if( a.hasValue( 0 )) {
            label.setLAText( a.getResourceId( 0, 0 ));
        }

        // The initial value can be a literal string or a string resource reference, and the peeked
        // value's type decides which setText is used.
        if(a.hasValue( 2 )) {
            TypedValue val = a.peekValue(2);
            if(val.type == TypedValue.TYPE_STRING) {
                value.setText( a.getString(2) );
            } else {
                value.setText( a.getResourceId(2, 0) );
            }
        }

        if( a.hasValue( 3 )) {
            value.setInputType( a.getInteger( 3, 0 ));
        }

        a.recycle();
        // A helpResId of 0 means no help attribute was given, so the icon keeps its layout
        // visibility and the no-help background is used.
        if( helpResId != 0 ) {
            help.setVisibility(VISIBLE);
            value.setBackgroundResource(R.drawable.labeled_text_entry_text_bkg);
        } else {
            // Setting a background resource can replace the view's padding with the drawable's
            // own, so the current padding is saved here and put back afterwards.
            int pL = value.getPaddingLeft();
            int pT = value.getPaddingTop();
            int pR = value.getPaddingRight();
            int pB = value.getPaddingBottom();
            value.setBackgroundResource(R.drawable.labeled_text_entry_text_nohelp_bkg);
            value.setPadding(pL, pT, pR, pB);
        }
    }

    public void addValueTextChangedListener(TextWatcher watcher) {
        value.addTextChangedListener(watcher);
    }

    /**
     * The int is shown as its decimal text, so 42 becomes "42".
     */
    public void setValue(int val) {
        setValue( String.valueOf( val ));
    }

    public void setValue(String val) {
        value.setText(val);
        // When the field has focus, the cursor is moved to the end so typing continues after the
        // new text.
        if(value.hasFocus()) {
            value.setSelection( value.getText().length() );
        }
    }

    public String getValue() {
        return value.getText().toString();
    }

    public EditText getValueWidget() {
        return value;
    }
}
