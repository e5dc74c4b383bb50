/*
 * Draws the drawable through an image matrix built from two pieces of state: zoom, a multiplier
 * over the fit-inside scale, and transX/transY, the image's top-left offset within the padded
 * content area. Pinches go to ScaleListener, which changes zoom while keeping the point under the
 * fingers still; finger moves pan while zoomed in. Every change ends in updateMatrix, which clamps
 * the offset so no gap shows on an axis where the image is larger than the view, and centers the
 * image on an axis where it is smaller. New images, setZoom and size changes set the offset to
 * NaN, which means centered.
 */
package com.qc.bar.compoment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的ImageView：缩放倍数以适应控件大小（居中显示）为 1，最大 MAX_ZOOM；
 * 放大后可单指拖动，拖到边缘前横向拖动不交给外层ViewPager
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom is clamped to [1, MAX_ZOOM] both in setZoom and in onScale.
     */
    private static final float MAX_ZOOM = 3f;

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /** 相对于适应控件大小时的缩放倍数 */
    private float zoom = 1f;
    /** 图片左上角在内容区中的位置；NaN 表示居中 */
    private float transX = Float.NaN;
    private float transY = Float.NaN;
    /**
     * Last touch centroid; the next move's pan distance is measured from it.
     */
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        // At construction the view normally has no size yet, so getBaseScale returns 0 and only an
        // identity matrix is set; onSizeChanged recomputes it after layout.
        updateMatrix();
    }

    /**
     * 设置缩放倍数（1 为适应控件大小）并居中显示
     */
    public void setZoom(float scale) {
        // For example, setZoom(5) gives 3 and setZoom(0.5) gives 1.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        transX = Float.NaN;
        transY = Float.NaN;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    private void resetZoom() {
        // 父类构造方法中设置图片时本类尚未初始化
        if (matrix != null) {
            setZoom(1f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An offset measured against the old size means nothing for the new one, so the image is
        // recentered.
        transX = Float.NaN;
        transY = Float.NaN;
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // 拖动以所有仍按下手指的中点为准，手指数变化时重新取起点
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // Dropping the lifting finger makes the centroid match the fingers that remain. With
        // fingers at x=100 and x=300, lifting the second gives 100, and lastX becomes 100, so the
        // next move does not jump. The fallback covers a count of zero.
        float x = count > 0 ? sumX / count : event.getX();
        float y = count > 0 ? sumY / count : event.getY();

        // Pans only when no pinch is running and zoom is above 1. If the offset is still NaN, the
        // sum stays NaN and updateMatrix recenters.
        if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1f) {
            transX += x - lastX;
            transY += y - lastY;
            updateMatrix();
        }
        // Updated on every action, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;

        if (getParent() != null) {
            // With two or more fingers the parent may not intercept, so a pinch is never taken as
            // a page swipe; with one finger the parent decides, using canScrollHorizontally.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        }
        // Returning true claims the gesture, so the later move and up events keep arriving here.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= 1f || getDrawable() == null) {
            return false;
        }
        float contentWidth = getDrawable().getIntrinsicWidth() * getBaseScale() * zoom;
        float viewWidth = getContentWidth();
        if (direction < 0) {
            // A negative direction asks whether content lies to the left; the 1px slack absorbs
            // float rounding. With a view 1000 wide and content 2000 wide: transX 0 can scroll
            // right but not left, and transX -1000 can scroll left but not right.
            return transX < -1f;
        }
        return transX + contentWidth > viewWidth + 1f;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * 图片适应控件大小时的缩放比例；无图片或尚无大小时为 0
     */
    private float getBaseScale() {
        Drawable d = getDrawable();
        int viewWidth = getContentWidth();
        int viewHeight = getContentHeight();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return 0f;
        }
        // The smaller ratio makes the whole image fit: a 1000x500 image in a 500x500 area gives
        // min(0.5, 1.0) = 0.5, so it is drawn 500x250.
        return Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
    }

    /**
     * 按 zoom 和位置计算并应用矩阵，位置限制在不露出空白的范围内（图片小于控件的方向居中）
     */
    private void updateMatrix() {
        float baseScale = getBaseScale();
        matrix.reset();
        // With no drawable or no size, the matrix stays identity and transX/transY are left as
        // they are.
        if (baseScale > 0f) {
            Drawable d = getDrawable();
            float scale = baseScale * zoom;
            // The clamped offsets are written back, so later pans and canScrollHorizontally work
            // from the position actually shown.
            transX = limit(transX, getContentWidth(), d.getIntrinsicWidth() * scale);
            transY = limit(transY, getContentHeight(), d.getIntrinsicHeight() * scale);
            matrix.setScale(scale, scale);
            matrix.postTranslate(transX, transY);
        }
        setImageMatrix(matrix);
    }

    private static float limit(float trans, float viewSize, float contentSize) {
        // A small or still-centered axis is centered: view 500 and content 250 give 125. Otherwise
        // the offset is kept in [view-content, 0]: with view 500 and content 1000, 100 becomes 0
        // and -700 becomes -500.
        if (contentSize <= viewSize || Float.isNaN(trans)) {
            return (viewSize - contentSize) / 2;
        }
        return Math.max(viewSize - contentSize, Math.min(0f, trans));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            // The factor is the change left after clamping, so pinching further at MAX_ZOOM gives
            // 1 and leaves the offset unchanged.
            float factor = newZoom / zoom;
            // The detector's focus is in view coordinates; subtracting the padding puts it in the
            // content-area coordinates that transX/transY use.
            float focusX = detector.getFocusX() - getPaddingLeft();
            float focusY = detector.getFocusY() - getPaddingTop();
            // While the offset is NaN it is left alone, and updateMatrix centers the image
            // instead.
            if (!Float.isNaN(transX) && !Float.isNaN(transY)) {
                // Scales the distance from the focus to the image edge, so the image point under
                // the fingers stays put. With focus 200, transX 0 and factor 2, transX becomes 200
                // - 400 = -200, and image x 200 now lands at -200 + 200*2 = 200.
                transX = focusX - (focusX - transX) * factor;
                transY = focusY - (focusY - transY) * factor;
            }
            zoom = newZoom;
            updateMatrix();
            return true;
        }
    }
}
