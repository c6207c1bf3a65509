/*
 * An ImageView that keeps the drawable resource id from the XML "src" attribute or from
 * setLAImage, and reloads it when updateLanguage is called so a locale change can show a different
 * image. When built with a context that is an ILanguageAwareController, it registers itself there,
 * and it forwards size changes to an optional LAWidgetListener.
 */
package com.rennetix.common.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rennetix.common.android.util.LocaleUtils;
import com.rennetix.common.android.util.WidgetUtils;

import java.util.Locale;

/**
 * LA=Language Aware ImageView
 * 
 */
public class LAImageView extends ImageView implements LocaleUtils.ILanguageAware {
    /**
     * Zero means no image resource is known, and updateLanguage then leaves the image alone.
     */
    private int imgId = 0;
    private WidgetUtils.LAWidgetListener listener;

    /**
     * @param context
     */
    public LAImageView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * @param context
     * @param attrs
     */
    public LAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            for (int x = 0; x < attrs.getAttributeCount(); x++) {
                if (attrs.getAttributeName(x).equals("src")) {
                    // A src that is not a resource reference yields 0, so that image is never
                    // reloaded.
                    imgId = attrs.getAttributeResourceValue(x, 0);
                    break;
                }
            }
        }

        if (context instanceof LocaleUtils.ILanguageAwareController) {
            ((LocaleUtils.ILanguageAwareController) context).registerLanguageAwareWidget(this);
        }
    }

    public void setLAImage(int resId) {
        imgId = resId;
        setImageResource(resId);
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setLAWidgetListener(WidgetUtils.LAWidgetListener listener) {
        this.listener = listener;
    }

    /**
     * This implementation will simply reload the image from imgId if an image resource has been
     * specified.
     */
    @Override
    public void updateLanguage(Locale locale) {
        if (imgId != 0) {
            // The current drawable is cleared before the same id is loaded again, so the image is
            // looked up afresh under the new locale.
            setImageDrawable(null);
            setImageResource(imgId);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onLAWidgetSizeChanged(w, h, oldw, oldh);
        }
    }
}
