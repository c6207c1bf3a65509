package com.rennetix.common.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.rennetix.common.android.Log;
import com.rennetix.common.android.R;
import com.rennetix.common.android.util.LocaleUtils;
import com.rennetix.common.android.util.WidgetUtils;

import java.util.Locale;

/**
 * LA=Language Aware TextView
 * <P>
 * A TextView that implements several extra features. It is language-aware (implements ILanguageAware),
 * it can shrink-to-fit its given space, and it can insert newlines at whitespace when a word would
 * overflow the width of the view.
 * <P>
 * Shrink-to-fit reduces the text size step by step until the text fits the width, height, maxLines
 * and single-line restrictions of the view, or the minimum text size is reached.
 * <P>
 * If using shrink-to-fit, you may use <code>setMaxTextSize(float)</code> and
 * <code>setMinTextSize(float)</code> to control what your max and min text sizes are. If not set,
 * the max is the size given by calls to <code>setTextSize(float)</code>, and the min is 8. Sizes
 * are handled internally in pixels, as returned by <code>getTextSize()</code>.
 * <P>
 * When the view is created from XML with a text resource, the resource id is kept so that the text
 * can be reloaded when the locale changes.
 */
public class LATextView extends TextView implements LocaleUtils.ILanguageAware {
    // convenience object saves recreating offscreen canvases
    private static final Canvas OFFSCREEN_CANVAS = new Canvas();

    private Editable spannedText;
    private boolean deferredTextProcessing;

    private int textId;
    private String text;
    private Object[] args;
    private boolean shrinkToFit;

    // if we internally resize the text to fit our bounds, we save the size
    // for smartly resizing later
    private float textSize;

    private float maxTextSize;
    private float minTextSize;
    private float lineSpacingMult;
    private float lineSpacingAdd;
    private boolean addEllipses;
    private boolean needsResize;
    private float initialTextSize;

    private WidgetUtils.LAWidgetListener listener;

    // width the text was initially laid out with
    private int initialWidth;

    /**
     * -1 means no limit; only a positive value constrains the shrink loop.
     */
    private int maxLines;

    // whether or not we will break the text ourselves if too long
    private boolean breakManually;

    private static final float MIN_TEXT_SIZE = 8;
    private static final String ellipses = "...";

    /**
     * @param context
     */
    public LATextView(final Context context) {
        super(context);
        spannedText = null;
        deferredTextProcessing = false;
        textId = 0;
        maxLines = -1;
        shrinkToFit = false;
        breakManually = false;
        needsResize = false;
        textSize = -1;
        maxTextSize = 0;
        minTextSize = MIN_TEXT_SIZE;
        lineSpacingMult = 1.0f;
        lineSpacingAdd = 0.0f;
        addEllipses = true;
        initialTextSize = -1;
        initialWidth = -1;
        init(context, null);
    }

    /**
     * @param context
     * @param attrs
     */
    public LATextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        spannedText = null;
        deferredTextProcessing = false;
        textId = 0;
        maxLines = -1;
        shrinkToFit = false;
        breakManually = false;
        needsResize = false;
        textSize = -1;
        maxTextSize = 0;
        minTextSize = MIN_TEXT_SIZE;
        lineSpacingMult = 1.0f;
        lineSpacingAdd = 0.0f;
        addEllipses = true;
        initialTextSize = -1;
        initialWidth = -1;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // get our attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LATextView);
        if (a.hasValue(R.styleable.LATextView_shrinkToFit)) {
            setShrinkToFit(a.getBoolean(R.styleable.LATextView_shrinkToFit, false));
        }
        // This is read after shrinkToFit, so singleLineEllipsis="true" turns shrink-to-fit on even
        // when shrinkToFit="false".
        if (a.hasValue(R.styleable.LATextView_singleLineEllipsis)
                && a.getBoolean(R.styleable.LATextView_singleLineEllipsis, false)) {
            setShrinkToSingleLine();
        }
        if (a.hasValue(R.styleable.LATextView_breakManually)) {
            setBreakManually(a.getBoolean(R.styleable.LATextView_breakManually, false));
        }
        a.recycle();

        // language
        if (attrs != null) {
            for (int x = 0; x < attrs.getAttributeCount(); x++) {
                if (attrs.getAttributeName(x).equals("text")) {
                    // Only text given as a resource can be reloaded on a locale change. Literal
                    // text yields 0 and is left as is.
                    textId = attrs.getAttributeResourceValue(x, 0);
                    break;
                }
            }
        }
        if (context instanceof LocaleUtils.ILanguageAwareController) {
            ((LocaleUtils.ILanguageAwareController) context).registerLanguageAwareWidget(this);
        }
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setLAWidgetListener(WidgetUtils.LAWidgetListener listener) {
        this.listener = listener;
    }

    /**
     * This implementation will simply call setText again with the textId if a textId has been specified,
     * formatting it with the last used arguments if there are any.
     */
    @Override
    public void updateLanguage(Locale locale) {
        if (textId != 0) {
            if (args != null) {
                // The unformatted template must be restored in the new language first. Formatting
                // the already formatted text would find no placeholders.
                setText(textId);
                formatMessageAndSet(args);
            } else {
                setText(textId);
            }
        }
    }

    public void formatMessageAndSet(Object... args) {
        this.args = args;
        // The current text is used as the format string, so call this once after a template is
        // set. A stray '%' or a missing argument throws IllegalFormatException.
        setText(String.format(getText().toString(), args));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change schedules a shrink. Manual breaks are redone only on a width change, or
        // when an earlier attempt was deferred for a zero width.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
        if (deferredTextProcessing || w != oldw) {
            spanText();
        }
        if (listener != null) {
            listener.onLAWidgetSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setShrinkToFit(boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
    }

    /**
     * Perform several minor actions to make this TextView properly treat itself as a single-line TextView: turning
     * shrinkToFit on, clearing the ellipsize setting, and turning singleLine on. This does NOT specify maxLines, nor
     * does it force a re-layout.
     */
    public void setShrinkToSingleLine() {
        shrinkToFit = true;
        setEllipsize(null);
        setSingleLine();
    }

    public void setLAText(int resId) {
        textId = resId;
        // Id 0 clears the text and also turns off reloading in updateLanguage.
        if (resId == 0) {
            setText("");
        } else {
            setText(resId);
            spanText();
        }
    }

    public int getLATextId() {
        return textId;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // getTextSize reads the paint, which may hold a size already shrunk by resizeText, so it
        // is taken only before any size is known. New text starts from the unshrunk size.
        if (textSize <= 0) textSize = getTextSize();
        needsResize = true; // set flag to run resize as part of next layout
        resetTextSize();
    }

    // resets text size, resetting our internal reference to
    // inform us of it as well
    public void resetTextSize() {
        // PX is needed because textSize is already in pixels; a scaled unit would convert it a
        // second time. Calling super skips the overrides below.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Every text change overwrites a value given to setMaxTextSize.
        maxTextSize = textSize;
    }

    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        // getTextSize returns pixels after unit conversion, for example 12sp at density 2.0 gives
        // 24px, so textSize is always in px.
        textSize = getTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        textSize = getTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult); // sets internals
        this.lineSpacingMult = mult;
        this.lineSpacingAdd = add;
    }

    /**
     * Sets the largest text size used when shrinking the text to fit.
     * 
     * @param maxTextSize
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the smallest text size the text is allowed to be shrunk to.
     * 
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // if we're supposed to resize everything, kick it off
        if (shrinkToFit && (changed || needsResize)) {
            // Compound paddings include room for compound drawables. The public resizeText
            // overloads subtract plain padding only, so the limits differ when drawables are set.
            int heightLimit = (bottom - top) - (getCompoundPaddingBottom() + getCompoundPaddingTop());
            int widthLimit = (right - left) - (getCompoundPaddingLeft() + getCompoundPaddingRight());
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void resizeText() {
        int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
        int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(widthLimit, heightLimit);
    }

    public void resizeText(int widthLimit) {
        int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
        resizeText(widthLimit, heightLimit);
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    // resizes the font to fit in the boundaries of the TextView
    public void resizeText(int widthLimit, int heightLimit) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text
        // or if textSize has not been initialized
        if (text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || textSize <= 0) {
            return;
        }

        if (initialWidth < 0) {
            initialWidth = widthLimit;
        }

        boolean restrictToSingleLine = getTransformationMethod() instanceof SingleLineTransformationMethod;

        // Get the text view's paint object
        TextPaint textPaint = getPaint();

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

        // if we have a max set, we start there, rather than with the full size
        float targetTextSize;
        if (maxTextSize > 0) {
            // Example: textSize 40 and max 30 start at 30. A max of 0 or less means no cap.
            targetTextSize = Math.min(textSize, maxTextSize);
        } else {
            targetTextSize = textSize;
        }

        if (initialTextSize < 0) {
            initialTextSize = targetTextSize;
        }

        // go down to the smallest text size that can fit
        int[] textAtts = calcTextAtts(text, textPaint, widthLimit, targetTextSize);
        // This steps down by 2px and clamps at the minimum. For example, start 30 and min 8 go 28,
        // 26 ... 10, 8, and stop at 8 even if the text still does not fit. A start at or below the
        // minimum is used unshrunk.
        while ((targetTextSize > minTextSize)
                && ((textAtts[0] > widthLimit)
                        || (textAtts[1] > heightLimit)
                        || (((maxLines > 0) && (textAtts[2] > maxLines)) || (restrictToSingleLine && (textAtts[2] > 1))))) {
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textAtts = calcTextAtts(text, textPaint, widthLimit, targetTextSize);
        }

        // apply the size and reapply the line spacing, which invalidates the layout as a side effect
        textPaint.setTextSize(targetTextSize);
        setLineSpacing(lineSpacingAdd, lineSpacingMult);

        // Notify the listener that the text size has been adjusted.
        if (listener != null) {
            // This is called on every resize pass, even when the size ends up unchanged.
            listener.onLAWidgetTextSizeShrunk();
        }
        needsResize = false; // reset flag;
    }

    // returns StaticLayout's width, height, and lineCount based on passed in parameters, as an array in that
    // order
    private int[] calcTextAtts(final CharSequence source, final TextPaint paint, final int width, final float textSize) {
        // This changes the view's own paint; the caller applies the final size after the loop.
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMult,
                lineSpacingAdd, true);
        layout.draw(OFFSCREEN_CANVAS);
        return new int[] { layout.getWidth(), layout.getHeight(), layout.getLineCount() };
    }

    /**
     * If true, this instance of LATextView will manually insert newlines to prevent from exceeding parent width. This
     * process will ONLY insert newlines if a word overflows after it.
     * 
     * @param breakManually
     */
    public void setBreakManually(boolean breakManually) {
        this.breakManually = breakManually;
    }

    // prepares text attributes to be manipulated by Android text builders
    private void spanText() {
        // make use of this point to manually insert line breaks
        if (breakManually) {
            int widthLimit = getWidth();

            // Zero width means the view is not laid out yet. onSizeChanged retries while
            // deferredTextProcessing is set.
            if (widthLimit == 0) {
                Log.d("deferring");
                deferredTextProcessing = true;
            } else {
                deferredTextProcessing = false;
                // prepare editable object with our current text
                Editable editable = new SpannableStringBuilder(getText());
                boolean breakChanged = LATextView.breakManually(this, editable);
                if (breakChanged || !editable.toString().equals(getText().toString())) {
                    // setText triggers onTextChanged, which resets the text size and schedules a
                    // shrink.
                    setText(editable);
                }
            }
        }
    }

    /**
     * If a word overflows the line, this replaces the last whitespace before it with a newline so the word moves to
     * the next line. Existing newlines are kept.
     * 
     * @return true if it added a break somewhere
     */
    private static boolean breakManually(final TextView tv, final Editable editable) {
        // get padding bits
        int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        if (width == 0) {
            Log.e("Can't break with a width of 0.");
            return false;
        }
        // allow for a little leeway on the available width
        final int offset = 20;
        // Example: width 300 with 10px padding on each side gives 280, minus 20 leaves 260 to
        // fill.
        width -= offset;
        Paint p = tv.getPaint();

        // acquire the widths of all characters
        float[] widths = new float[editable.length()];
        // Whitespace is replaced by a single '\n', which keeps the length the same, so widths[]
        // stays aligned with positions in editable.
        p.getTextWidths(editable.toString(), widths);

        // keep track of where our current line width is
        // and where we last saw whitespace
        float curWidth = 0;
        float newWidth = 0;
        // -1 means no whitespace seen since the last break, so a word wider than the whole line is
        // left to overflow.
        int lastWSPos = -1;
        boolean reset = false;
        int breaks = 0;

        for (int strPos = 0; strPos < editable.length(); strPos++) {
            newWidth = widths[strPos];
            curWidth += newWidth;
            char curChar = editable.charAt(strPos);
            if (curChar == '\n') {
                // if we see a newline, just reset and move on
                lastWSPos = -1;
                reset = true;
            } else if (Character.isWhitespace(curChar)) {
                // remember the latest break point
                lastWSPos = strPos;
            } else if (curWidth > width && lastWSPos >= 0) {
                // word has overflowed, we insert a newline at the last whitespace.
                // we also deviate from normal procedure and set our index to
                // the last whitespace (the one we inserted our break on).
                strPos = lastWSPos;
                // After the loop's increment, scanning resumes at the first character of the moved
                // word with curWidth reset to 0.
                editable.replace(strPos, strPos + 1, "\n");
                ++breaks;
                lastWSPos = -1;
                reset = true;
            }
            if (reset) {
                curWidth = 0;
                reset = false;
            }
        }
        return breaks != 0;
    }
}
