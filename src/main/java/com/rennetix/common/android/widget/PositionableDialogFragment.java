/*
 * Inflates a subclass-supplied layout into a size-tracking LinearLayout, shows it in an untitled
 * dialog with a transparent background, and moves or resizes the dialog window by absolute
 * position, centering, maximum size, or by pointing an arrow edge at a screen point. Positioning
 * calls made while the content has no size are stored in the deferred fields and replayed from
 * onSizeChanged, which shares the dims array with those methods. The Listener hears about content
 * creation, start, stop and cancel. A saved instance always restores with dismissNow set, so
 * onResume closes a recreated dialog.
 */
package com.rennetix.common.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rennetix.common.android.Log;

public abstract class PositionableDialogFragment extends DialogFragment {

    /**
     * afterContentSet fires from onCreateView after inflation, onShow from onStart, onHide from
     * onStop, and onCancel from onCancel just before the fragment dismisses itself.
     */
    public interface Listener {
        void onShow(PositionableDialogFragment dialog);
        void onHide(PositionableDialogFragment dialog);
        void onCancel(PositionableDialogFragment dialog);
        void afterContentSet(PositionableDialogFragment dialog);
    }

    /**
     * Side of the dialog that carries the arrow used by pointAt; with NONE, pointAt puts the
     * dialog's top-left corner at the point.
     */
    public static enum Edge {
        LEFT, TOP, RIGHT, BOTTOM, NONE
    }

    /**
     * HORIZONTAL centers x and takes y from otherPos, VERTICAL centers y and takes x from
     * otherPos, BOTH centers both axes.
     */
    public static enum CenterType {
        HORIZONTAL, VERTICAL, BOTH
    }

    // wraps the inflated content in a linear layout that tracks its size and runs deferred positioning
    private class Content extends LinearLayout {

        public Content(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // dims is written before the change check so that the replayed calls below already see
            // the new size.
            dims[0] = w;
            dims[1] = h;

            if (oldw != w || oldh != h) {
                Log.d("onSizeChanged: " + oldw + " --> " + w + ", " + oldh + " --> " + h);
                // Replays only once at least one dimension is positive, the mirror of the
                // both-nonpositive test that deferred the calls; centering runs after pointAt, so
                // if both are pending the centered position wins.
                if (w > 0 || h > 0) {
                    if (deferredPointAt != null) {
                        pointAt(deferredPointAt[0], deferredPointAt[1]);
                        // Unless clearing is enabled the deferred values stay, so every later size
                        // change repeats them, e.g. a dialog that grows is centered again.
                        if (clearDeferredActions) {
                            deferredPointAt = null;
                        }
                    }
                    if (deferredCenter != null) {
                        centerOnScreen(deferredCenter, deferredCenterType, deferredCenterOtherPos);
                        if (clearDeferredActions) {
                            deferredCenter = null;
                        }
                    }
                    if (deferredMaxSize != null) {
                        setMaxSize(deferredMaxSize);
                        if (clearDeferredActions) {
                            deferredMaxSize = null;
                        }
                    }
                }

            }
            // Runs on every size callback, including ones where the size did not change.
            onDialogSizeChanged(w, h, oldw, oldh);
        }
    }

    private class TouchableDialog extends Dialog {
        public TouchableDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When the subclass hook returns true, Dialog's own touch handling, which closes the
            // dialog on an outside touch, is skipped.
            return (PositionableDialogFragment.this.dialogOnTouchEvent(event) ? true : super.onTouchEvent(event));
        }
    }

    private Listener listener = null;
    private Context context;

    private int contentResId = 0;

    private int dialogId = 0;

    private boolean dismissed = false;

    private Content contentView;

    private Edge arrowEdge = Edge.NONE;
    private int arrowPos = 0;
    private int[] deferredPointAt = null;

    /**
     * Holds the caller's array itself, so later changes to that array affect the replay.
     */
    private int[] deferredCenter = null;
    private CenterType deferredCenterType = CenterType.BOTH;
    private int deferredCenterOtherPos;
    private int[] deferredMaxSize = null;

    /**
     * Only becomes true from a restored state bundle.
     */
    private boolean dismissNow = false;
    private boolean clearDeferredActions = false;

    public PositionableDialogFragment() {
        // Called from the constructor, so a subclass implementation runs before its own field
        // initializers and must not rely on instance fields.
        contentResId = getContentResId();
    }

    /**
     * Width and height in pixels of the content view, zero until its first layout; a value of zero
     * in both marks positioning calls for deferral.
     */
    protected int[] dims = {0, 0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new Content(getActivity());
        // With attachToRoot true, inflate returns the root, so the view handed to onContentSet is
        // contentView rather than the layout's top view.
        View v = inflater.inflate(contentResId, contentView, true);
        onContentSet(v);

        if (listener != null) {
            listener.afterContentSet(this);
        }
        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new TouchableDialog(getActivity());
        // The title feature has to be removed before the dialog gets its content, which is why
        // this happens while the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        onDialogCreated(dialog);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("dlg onResume");
        // A dialog recreated after a configuration change closes itself here instead of staying on
        // screen without its positioning.
        if (dismissNow) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dialogId", dialogId);
        outState.putBoolean("dismissNow", true);
    }

    @Override
    public void onViewStateRestored(Bundle inState) {
        super.onViewStateRestored(inState);
        Log.d("listener: " + getActivity());
        // After recreation no listener is set; the host activity becomes it if it is a Listener.
        // A listener given through setListener is kept.
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
        if (inState != null) {
            // A missing id restores as -1, not as the default 0.
            dialogId = inState.getInt("dialogId", -1);
            dismissNow = inState.getBoolean("dismissNow", false);
        }
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public int getDialogId() {
        return dialogId;
    }

    public Context getContext() {
        return getActivity();
    }

    public View findViewById(int id) {
        // Only works after onCreateView has created contentView.
        return contentView.findViewById(id);
    }

    public void onDialogCreated(Dialog dialog) {
    }

    /**
     *  Called when the dialog receives a MotionEvent.
     */
    public boolean dialogOnTouchEvent(MotionEvent event) {
        return false;
    }

    public void onDialogSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public abstract int getContentResId();

    /**
     *  Called when the content view has been inflated but not yet been layed out.
     */
    public void onContentSet(View v) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPosition(int x, int y) {
        setSizeAndPosition(-1, -1, x, y);
    }

    public void setSize(int width, int height) {
        setSizeAndPosition(width, height, -1, -1);
    }

    /**
     * Any negative argument leaves that attribute as it was; gravity TOP|LEFT makes x and y
     * offsets from the top-left corner. Nothing happens unless the fragment shows as a dialog, and
     * failures such as a not yet created dialog are logged and ignored.
     */
    public void setSizeAndPosition(int width, int height, int x, int y) {
        Log.d("getShowsDialog (" + this.getClass().getSimpleName() + "): " + getShowsDialog() +
              ", w: " + width +", h: " + height + ", x: " + x + ", y: " + y);
        if (getShowsDialog()) {
            try {
                WindowManager.LayoutParams wmLP = getDialog().getWindow().getAttributes();
                wmLP.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                if (x >= 0) wmLP.x = x;
                if (y >= 0) wmLP.y = y;
                if (width >= 0) wmLP.width = width;
                if (height >= 0) wmLP.height = height;
                getDialog().getWindow().setAttributes(wmLP);
            } catch (Exception e) {
                Log.e("Could not set dialog size.", e);
            }
        }
    }

    public void centerOnScreen(int[] screenDims, CenterType cType) {
        centerOnScreen(screenDims, cType, -1);
    }

    public void centerOnScreen(int[] screenDims, CenterType cType, int otherPos) {
        Log.d("centerOnScreen");

        if ((dims[0] <= 0) && (dims[1] <= 0)) {
            deferredCenter = screenDims;
            deferredCenterType = cType;
            deferredCenterOtherPos = otherPos;
        } else {
            int xPos = -1;
            int yPos = -1;
            switch (cType) {
                case BOTH:
                    // With a 1080x1920 screen and a 400x300 dialog this gives x 340 and y 810.
                    xPos = (screenDims[0] - dims[0]) / 2;
                    yPos = (screenDims[1] - dims[1]) / 2;
                    break;
                case HORIZONTAL:
                    xPos = (screenDims[0] - dims[0]) / 2;
                    // A negative otherPos leaves y at -1, which setPosition treats as keep the
                    // current value.
                    if (otherPos >= 0) yPos = otherPos;
                    break;
                case VERTICAL:
                    yPos = (screenDims[1] - dims[1]) / 2;
                    if (otherPos >= 0) xPos = otherPos;
            }
            setPosition(xPos, yPos);
        }
    }

    public void setMaxSize(int[] maxSize) {
        Log.d("setMaxSize");
        if ((dims[0] <= 0) && (dims[1] <= 0)) {
            deferredMaxSize = maxSize;
        } else {
            int newWidth = -1;
            int newHeight = -1;
            // A limit of zero or less means no limit on that axis, and sizes are only shrunk: a
            // 500 wide dialog with limit 400 becomes 400 wide, while an axis within its limit
            // passes -1 and is kept.
            if ((maxSize[0] > 0) && (dims[0] > maxSize[0])) {
                newWidth = maxSize[0];
            }
            if ((maxSize[1] > 0) && (dims[1] > maxSize[1])) {
                newHeight = maxSize[1];
            }
            setSize(newWidth, newHeight);
        }
    }

    /**
     * pos is the arrow tip's offset along the edge from its left or top end; a negative value
     * counts back from the far end.
     */
    public void setArrowPosition(Edge edge, int pos) {
        arrowEdge = edge;
        arrowPos = pos;
    }

    public void pointAt(int x, int y) {
        int width = dims[0];
        int height = dims[1];
        if ((width <= 0) && (height <= 0)) {
            deferredPointAt = new int[] {x, y};
        } else {
            if (arrowEdge == Edge.NONE) {
                setPosition(x, y);
            } else {
                int newX = x;
                int newY = y;
                int pos = 0;
                // Example: BOTTOM edge, arrowPos -20, a 200x100 dialog and point (500, 600) give
                // pos 180, so newX 320 and newY 500, putting the arrow tip on the point.
                if (arrowPos >= 0) {
                    pos = arrowPos;
                } else if ((arrowEdge == Edge.LEFT) || (arrowEdge == Edge.RIGHT)) {
                    pos = height + arrowPos;
                } else if ((arrowEdge == Edge.TOP) || (arrowEdge == Edge.BOTTOM)) {
                    pos = width + arrowPos;
                }

                switch (arrowEdge) {
                    case TOP:
                        newX -= pos;
                        break;
                    case LEFT:
                        newY -= pos;
                        break;
                    case RIGHT:
                        newX -= width;
                        newY -= pos;
                        break;
                    case BOTTOM:
                        newY -= height;
                        newX -= pos;
                        break;
                }

                // Only the top and left screen edges are clamped; a dialog can still extend past
                // the right or bottom.
                if (newX < 0) {
                    newX = 0;
                }

                if (newY < 0) {
                    newY = 0;
                }

                Log.d("PositionableDialog.pointAt [" + this.getClass().getSimpleName() + "]: width: " + width + " height: " + height +
                        " x: " + x + " y: " + y + " arrowPos: " + arrowPos + " arrowEdge: " + arrowEdge + " pos: " + pos + " newX: " + newX + " newY: " + newY);
                setPosition(newX, newY);
            }
        }
    }

    /**
     * False by default, in which case deferred actions re-run on each size change.
     */
    public void setClearDeferredActions(boolean clearDeferredActions) {
        this.clearDeferredActions = clearDeferredActions;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onShow(this);
        }
    }

    @Override
    public void onStop() {
        // Exceptions from the framework call or the listener are logged here and not thrown on.
        try {
            Log.d("onStop: " + this.getClass().getSimpleName());
            super.onStop();
            if (listener != null) {
                listener.onHide(this);
            }
        } catch (Exception e) {
            Log.e("Caught error in onStop of PositionableDialogFragment.", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only records the dismissal for wasDismissed; the listener is not told here.
        dismissed = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener hears about the cancel before the fragment dismisses itself.
        if (listener != null) {
            listener.onCancel(this);
        }
        dismiss();
    }

    public boolean wasDismissed() {
        return dismissed;
    }
}
