/*
 * Keeps one Matrix that maps the drawable into the view and applies it with setImageMatrix after
 * each change. fitImage rebuilds that matrix from scratch whenever the drawable or the view size
 * changes. The scale detector and the drag handling in onTouchEvent instead post-multiply scale
 * and translation onto it, and keepInView then shifts the result so the image stays centred or
 * fills the view edge to edge. The zoom field tracks the product of the applied scale factors so a
 * pinch can be clamped between the fitted size and MAX_ZOOM.
 */
package tordador.filetransfer.become.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be pinch-zoomed (up to 4x) and, while zoomed,
 * dragged. The zoom and pan live in the image matrix.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image; 1 means fitted.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the target zoom to [1, MAX_ZOOM] and then recomputes the factor actually
                // applied; for example, at zoom 3.5 a pinch factor of 1.5 would give 5.25, which
                // is clamped to 4, so the matrix scales by 4/3.5 ≈ 1.143.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the gesture focus keeps the point under the fingers in place
                // before keepInView corrects the edges.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the view size is 0, and some drawables report no intrinsic size; either
        // case skips fitting, and onSizeChanged tries again once the view has a size.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole image; for example, a 2000x1000 image in a 1000x1000
        // view gets scale 0.5, becoming 1000x500, and is shifted down by 250 to centre it.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f, (viewHeight - imageHeight * scale) / 2f);
        // The zoom is reset because the rebuilt matrix no longer holds any earlier pinch.
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise leaves no
     * empty gap at either edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Mapping the drawable's bounds through the matrix gives where the image currently sits in
        // view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        imageMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
                correction(rect.top, rect.bottom, viewHeight));
    }

    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // For example, a 600-wide image starting at 100 in a 1000-wide view moves by
            // (1000-600)/2-100 = 100, so it starts at 200.
            return (viewSize - size) / 2f - start;
        }
        // A larger image whose left edge has come inside the view shifts back to 0; one whose
        // right edge falls short shifts so that it ends exactly at the view's edge.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so it can track both pointers; the switch
        // then handles dragging and parent interception.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                // While zoomed, the pager must not take the drag as a page swipe.
                getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag so the pinch doesn't also pan; dragging stays off
                // until the next ACTION_DOWN, even after one finger lifts.
                dragging = false;
                // During a pinch the parent must not intercept, whatever the current zoom is.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && zoom > 1f) {
                    // Moves the image by the finger's offset since the last event, then clamps the
                    // result with keepInView.
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                    setImageMatrix(imageMatrix);
                }
                // Updated on every move, so the next offset is measured from the latest finger
                // position.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events are delivered
        // here.
        return true;
    }
}
