/*
 * Builds a help or notice panel with a header label, an HTML body shown in a WebView, and a
 * continue button, all sized to the screen. setDisplayType has to run first: it works out the font
 * size, the width and height limits, and the HTML header and footer. It also registers
 * global-layout listeners on the four child views. setHelpResId or setBody then fill the body
 * using that wrapper and width. On a later layout pass, ensureMaxSize caps the WebView container's
 * height to the space left after the header and button, removes the listeners and tells the
 * Listener; the Listener also hears about each new WebView and each click of the enabled continue
 * button.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.StringUtils;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.android.widget.WebViewPlus;

import java.util.ArrayList;
import java.util.List;

public class DialogHelpText extends LinearLayout implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Measured pixel heights of the header and continue button. They stay -1 until ensureMaxSize
     * reads them while the view is visible, and once set they are not read again, even after
     * another setDisplayType.
     */
    private int hthHeight = -1;
    private int cbHeight = -1;
    /**
     * Chooses wrap-content or match-parent height for the container and whether the button's top
     * margin counts against the height limit.
     */
    private boolean inDialog = false;
    /**
     * Reset by each setDisplayType and set only by onClick on the continue button.
     */
    private boolean continueClicked = false;

    private DialogHelp.DisplayType dType;
    /**
     * Pixel width of the content area with the container's horizontal padding excluded; setBody
     * uses it as the WebView width.
     */
    private int maxWidth;
    /**
     * -1 when not shown in a dialog, which makes ensureMaxSize take its limit from the screen or
     * the main content view instead.
     */
    private int maxHeight;
    private String fontColor;
    private int fontSize;
    private String header;
    private String footer;
    private Listener listener;

    public LinearLayout helpTextContainer;
    private LATextView helpTextHeader;
    protected WebViewPlus helpText;
    private LinearLayout wvContainer;
    protected LATextView continueButton;

    public DialogHelpText(Context context) {
        super(context);
        init(context, null);
    }

    public DialogHelpText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this view and caches its children; helpText stays null until
     * setBody creates it.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_help_text, this, true);

        helpTextHeader = (LATextView)findViewById(R.id.headerText);
        helpTextContainer = (LinearLayout)findViewById(R.id.dialog_help_txt_bkg);
        continueButton = (LATextView)findViewById(R.id.dialog_help_continue);
        wvContainer = (LinearLayout)findViewById(R.id.dialog_help_wv_container);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDisplayType(DialogHelp.DisplayType dt, boolean inDialog) {
        Log.d("dType: " + dt + ", inDialog: " + inDialog);
        this.inDialog = inDialog;
        dType = dt;
        continueClicked = false;

        Resources r = getContext().getResources();
        dType = dt;

        // The color is turned into a hex string so it can be embedded in the CSS of the header
        // below.
        fontColor = StringUtils.colorToHex(r.getColor(R.color.labeledtextentry_label_text));
        fontSize = r.getDimensionPixelSize(R.dimen.dialog_help_textSize);
        // Index 0 is used as the screen width and index 1 as the height, both in pixels.
        int[] screenDims = DisplayUtils.getScreenDimensions(Controller.getModeler());
        if(shouldReduceFontSize(screenDims)) {
            Log.d("Reducing font size from " + fontSize + " to " + (fontSize-2));
            fontSize -= 6;
        }

        maxWidth = getMaxWidth(r, screenDims);
        maxHeight = getMaxHeight(r, inDialog, screenDims);

        // Opens the HTML document with CSS that carries the font color and pixel size, and puts
        // the body inside an absolutely positioned div that footer closes; setHelpResId and
        // wrapWithHTML always use the two as a pair.
        header = "<html><head><style>table{width: 100%;color: " + fontColor + ";font-size: " +
                fontSize + "px} .col-left{text-align: left;width: 55%;} .col-right{text-align: " +
                "right;width: 35%;}</style></head><body style='color: " + fontColor + ";font-size" +
                ": " + fontSize + "px'><div style='position: absolute;left: 0;'>";
        footer = "</div></body></html>";

        // Each of these makes onGlobalLayout run ensureMaxSize on later layout passes until
        // ensureMaxSize removes all four.
        addVTOListener(helpTextContainer);
        addVTOListener(wvContainer);
        addVTOListener(helpTextHeader);
        addVTOListener(continueButton);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)helpTextContainer.getLayoutParams();
        // The padding is added back so the area inside the container is exactly maxWidth wide.
        lp.width = maxWidth + helpTextContainer.getPaddingLeft() + helpTextContainer.getPaddingRight();
        if(inDialog) {
            lp.height = LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = LayoutParams.MATCH_PARENT;
        }

        helpTextContainer.setLayoutParams(lp);

        // Only NOTICE and LOGIN_ERROR are handled; any other type keeps the gravity, button
        // visibility and backgrounds from the layout.
        switch(dt) {
            case NOTICE:
                helpTextHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                continueButton.setVisibility(VISIBLE);
                if (inDialog) {
                    WidgetUtils.setBackgroundPreservePadding(helpTextContainer, R.drawable.dialog_bkg);
                }
                else {
                    // Outside a dialog the top padding is dropped and the background cleared, so
                    // the notice sits flush in the page.
                    helpTextContainer
                            .setPadding(helpTextContainer.getPaddingLeft(), 0, helpTextContainer.getPaddingRight(),
                                    helpTextContainer.getPaddingBottom());
                    WidgetUtils.setBackgroundPreservePadding(helpTextContainer, null);
                }
                // A notice starts with its button disabled; the caller must call
                // setContinueButtonEnabled(true) before clicks reach onClick.
                setContinueButtonEnabled(false);
                break;

            case LOGIN_ERROR:
                continueButton.setVisibility(VISIBLE);
                setContinueButtonEnabled(true);
                // For a login error the continue button becomes an enabled OK button.
                continueButton.setText(R.string.ok);
                WidgetUtils.setBackgroundPreservePadding(continueButton,R.drawable.dialog_menu_new_button_bkg);
                break;
        }
    }

    /**
     * True on a high-DPI phone, or on any device whose screen is narrower than 500 pixels.
     */
    private boolean shouldReduceFontSize(int[] screenDims) {
        return (!Controller.isTablet() && Controller.isHighDpiDevice()) ||
                screenDims[0] < 500;
    }

    /**
     * Tablets take a fixed width per display type from dimension resources. Phones use the screen
     * width minus the container's padding, so a 720 px screen with 20 px of padding on each side
     * gives 680.
     */
    private int getMaxWidth(Resources r, int[] screenDims) {
        int w;
        if(Controller.isTablet()) {
            int resId;
            switch(dType) {
                case NOTICE: resId = R.dimen.dialog_notices_text_maxWidth; break;
                case LOGIN_ERROR: resId = R.dimen.dialog_loginerror_text_maxWidth; break;
                default: resId = R.dimen.dialog_help_text_maxWidth; break;
            }
            w = (int)r.getDimension(resId);
        } else {
            w = screenDims[0] - helpTextContainer.getPaddingLeft() - helpTextContainer.getPaddingRight();
        }
        return w;
    }

    /**
     * Outside a dialog this returns -1. In a dialog, NOTICE and tablets use fixed dimensions,
     * while phones get 85% of the screen height minus twice the top offset, for example 1280 * .85
     * = 1088 minus 2 * 40 = 1008.
     */
    private int getMaxHeight(Resources r, boolean inDialog, int[] screenDims) {
        int h;
        if(inDialog) {
            int resId;
            switch(dType) {
                case NOTICE: resId = R.dimen.dialog_notices_text_maxHeight; break;
                default:
                    if(Controller.isTablet()) {
                        resId = R.dimen.dialog_help_text_maxHeight;
                    } else {
                        int offset = (int)r.getDimension(R.dimen.dialog_help_offset_top);
                        return (int)((double)screenDims[1] * .85) - (offset*2);
                    }
                    break;
            }
            h = (int)r.getDimension(resId);
        } else {
            h = -1;
        }
        return h;
    }

    /**
     * This can fire several times before the children have real heights; ensureMaxSize returns
     * early until they do.
     */
    @Override public void onGlobalLayout() {
        ensureMaxSize();
    }

    private void addVTOListener(View v) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void removeVTOListener(View v) {
        v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Appends HTML for a string array whose first element names its kind. For "list" and
     * "ordered_list", the remaining elements become li items. For "template", the second element
     * is a path whose last two segments give the resource type and the file name, so
     * "res/raw/help_intro.html" looks up raw resource help_intro. A resId of 0 appends nothing.
     */
    private void convertArrayToString(Resources r, StringBuffer buf, int resId) {
        if(resId != 0) {
            String[] textArr = r.getStringArray(resId);
            String type = textArr[0];
            if("list".equals(type) || "ordered_list".equals(type)) {
                boolean orderedList = "ordered_list".equals(type);
                buf.append(orderedList ? "<ol>" : "<ul>");
                for(int x = 1; x < textArr.length; x++) {
                    buf.append("<li>");
                    buf.append(textArr[x]);
                    buf.append("</li>");
                }
                buf.append(orderedList ? "</ol>" : "</ul>");
            } else if("template".equals(type)) {
                try
                {
                    String[] pathElements = textArr[1].split("/");
                    String name = pathElements[pathElements.length-1];
                    // A name with no dot, or an array with no second element, throws here; the
                    // catch below logs it and nothing is appended.
                    name = name.substring(0, name.indexOf("."));
                    String refType = pathElements[pathElements.length-2];
                    int refResId = r.getIdentifier(name, refType, getContext().getPackageName());
                    if(refResId != 0) {
                        String htmlTemplate = StringUtils.loadTextFile(r, refResId);
                        int start = 0;
                        String val;
                        List<String> keys = new ArrayList<>();
                        // Collect ~key~ placeholders, then substitute string resources of the same name
                        while( (start=htmlTemplate.indexOf("~", start)) >= 0) {
                            // An unmatched trailing tilde ends the scan; "Hi ~user_name~!" yields
                            // the single key "~user_name~".
                            int end = htmlTemplate.indexOf("~", start+1);
                            if(end > 0) {
                                val = htmlTemplate.substring(start, end+1);
                                keys.add(val);
                                start = end + 1;
                            } else {
                                start = htmlTemplate.length();
                            }
                        }
                        for(String key : keys) {
                            // The tildes are stripped to find a string resource of that name. Keys
                            // with no such resource stay in the text as written, and replace swaps
                            // every occurrence, so a key collected twice does no harm.
                            int strResId = r.getIdentifier(key.substring(1, key.length()-1), "string", getContext().getPackageName());
                            if(strResId != 0) {
                                val = r.getString(strResId);
                                htmlTemplate = htmlTemplate.replace(key, val);
                            }
                        }
                        buf.append(htmlTemplate);
                    }
                }
                catch(Exception e)
                {
                    Log.e("Could not load html template.", e);
                }
            } else {
                // Any other first element only logs a warning and adds nothing to the body.
                Log.w("Unknown subarray type " + type);
            }
        }
    }

    /**
     * The subtracted width is used by later setBody calls for the WebView, while the container's
     * layout width gets the full value passed in.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth - helpTextContainer.getPaddingLeft() - helpTextContainer.getPaddingRight();
        View v = findViewById(R.id.dialog_help_txt_bkg);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = maxWidth;
        findViewById(R.id.dialog_help_txt_bkg).setLayoutParams( lp );
    }

    /**
     * A string resource becomes the whole body and hides the header. For an array, element 0 is
     * the header text, and later elements are either references, expanded by convertArrayToString,
     * or plain strings. Either way the body sits between header and footer, which setDisplayType
     * builds, so that must run first.
     */
    public void setHelpResId(int resId) {
        Resources r = getContext().getResources();
        String resType = r.getResourceTypeName(resId);
        StringBuffer buf = new StringBuffer();

        buf.append(header);

        if("string".equals(resType)) {
            String s = r.getString(resId);
            buf.append(s);
            helpTextHeader.setVisibility(GONE);
        }
        else if("array".equals(resType)) {
            TypedArray arr = r.obtainTypedArray(resId);
            int arrLength = arr.length();
            TypedValue val;

            // A null or empty first element hides the header through setHeader.
            setHeader(arr.getString(0));
            for(int x = 1; x < arrLength; x++) {
                val = arr.peekValue(x);
                switch(val.type) {
                    case TypedValue.TYPE_REFERENCE:
                        int refResId = arr.getResourceId(x, 0);
                        convertArrayToString(r, buf, refResId);
                        break;

                    case TypedValue.TYPE_STRING:
                        buf.append(arr.getString(x));
                        // Strings are separated by a paragraph break except after the last
                        // element; with strings at indices 1 and 2, only index 1 is followed by
                        // "<p />".
                        if(x < arrLength-1) {
                            buf.append("<p />");
                        }
                        break;

                    default:
                        Log.d("Invalid type: " + val.type);
                        break;
                }
            }
            // Returned to the pool once the loop is done; arr is not read after this.
            arr.recycle();
        }
        buf.append(footer);
        setBody(buf.toString());
    }

    /**
     * Lets callers build their own body in the same styled wrapper before passing it to setBody.
     */
    public String wrapWithHTML(String text) {
        return header + text + footer;
    }

    public void setHeader(String text) {
        if(text != null && !text.equals("")) {
            helpTextHeader.setVisibility(VISIBLE);
            helpTextHeader.setText( text );
        } else {
            helpTextHeader.setVisibility(GONE);
        }
    }

    public WebViewPlus getHelpText() {
        return helpText;
    }

    /**
     * Each call removes the old WebView and adds a new one of width maxWidth, so a reference from
     * getHelpText or onWebViewAdded no longer points at the shown view after the next call.
     */
    public void setBody(String text) {
        if(helpText != null) {
            wvContainer.removeView( helpText );
        }
        helpText = new WebViewPlus(getContext());
        helpText.setOverScrollMode(View.OVER_SCROLL_NEVER);
        helpText.setLayoutParams( new LinearLayout.LayoutParams( maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT) );
        wvContainer.addView(helpText);
        // Loads the string as UTF-8 HTML with no base URL.
        helpText.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        helpText.setBackgroundColor(Color.TRANSPARENT);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // On displays whose scaled density is above 1, the WebView's text size is set to its
        // smallest setting.
        if(metrics.scaledDensity > 1.0f) {
            helpText.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        }

        if(listener != null) {
            listener.onWebViewAdded(helpText);
        }
    }

    /**
     * Runs from onGlobalLayout and sets the WebView container's height once the header, button and
     * container have been laid out.
     */
    private synchronized void ensureMaxSize() {
        int wvHeight = wvContainer.getHeight();

        // A height is captured only while the view is visible. A hidden header or button stays at
        // -1, which neither triggers the early return nor adds to sub.
        if(hthHeight < 0) {
            if(helpTextHeader.getVisibility() == View.VISIBLE) {
                hthHeight = helpTextHeader.getHeight();
            }
        }
        if(cbHeight < 0) {
            if(continueButton.getVisibility() == View.VISIBLE) {
                cbHeight = continueButton.getHeight();
            }
        }

        Log.d(maxHeight + ", " + wvHeight + ", " + hthHeight + ", " + cbHeight);
        // A zero height means that view has not been laid out yet; the method returns with the
        // listeners still registered and tries again on the next layout pass.
        if(cbHeight == 0 || hthHeight == 0 || wvHeight == 0) {
            return;
        }

        // When maxHeight is -1 (not in a dialog), tablets use the full screen height and phones
        // use the main_content view's height.
        int allowableHeight = maxHeight;
        if(allowableHeight < 0) {
            if(Controller.isTablet()) {
                allowableHeight = DisplayUtils.getScreenDimensions(Controller.getModeler())[1];
            } else {
                allowableHeight = Controller.getModeler().findViewById(R.id.main_content).getHeight();
            }
            Log.d("Set allowableHeight to " + allowableHeight);
        }

        int sub = 0;
        if(hthHeight > 0) {
            sub += hthHeight;
            sub += ((MarginLayoutParams)helpTextHeader.getLayoutParams()).bottomMargin;
        }
        if(cbHeight > 0) {
            sub += cbHeight;
            if(inDialog || !Controller.isHighDpiDevice()) {
                sub += ((MarginLayoutParams)continueButton.getLayoutParams()).topMargin;
            }
        }
        // sub is in pixels, like allowableHeight. For example, header 60 plus margin 10 plus
        // button 30 gives sub = 100, which is removed as it is.
        allowableHeight -= sub;
        // Outside a dialog the container always gets the computed height. In a dialog it is only
        // shrunk: with maxHeight 1008 and sub 100, allowableHeight is 908, so a 1200 px container
        // drops to 908 and an 800 px one is left alone.
        if(maxHeight < 0 || wvHeight > allowableHeight) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)wvContainer.getLayoutParams();
            lp.height = allowableHeight;
            wvContainer.setLayoutParams(lp);
        }
        // The listeners come off after the first complete pass, so later layouts do not resize
        // again unless setDisplayType registers them anew.
        removeVTOListener(helpTextContainer);
        removeVTOListener(wvContainer);
        removeVTOListener(helpTextHeader);
        removeVTOListener(continueButton);
        if(listener != null) {
            listener.onMaxSizeEnsured();
        }
    }

    /**
     * Enabling swaps the background and routes clicks to onClick; disabling removes the click
     * listener so taps do nothing.
     */
    public void setContinueButtonEnabled(boolean enabled) {
        WidgetUtils.setBackgroundPreservePadding(continueButton,
                enabled ? R.drawable.dialog_profile_continue : R.drawable.dialog_login_login_disabled);
        continueButton.setOnClickListener( enabled ? this : null);
    }

    public boolean wasContinueButtonClicked() {
        return continueClicked;
    }

    /**
     * Only the continue button's id is acted on.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.dialog_help_continue:
                continueClicked = true;
                if(listener != null) {
                    listener.onContinueClicked();
                }
                break;
        }
    }

    /**
     * Callbacks for the host: the size limit has been applied, the enabled continue button was
     * clicked, and a new WebView was added by setBody.
     */
    public interface Listener {
        public void onMaxSizeEnsured();
        public void onContinueClicked();

        public void onWebViewAdded(WebViewPlus helpText);
    }
}
