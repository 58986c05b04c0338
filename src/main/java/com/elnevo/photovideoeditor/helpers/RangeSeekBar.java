/*
 * Draws a horizontal two-thumb range selector and turns touches into a minimum and maximum of the
 * caller's numeric type. Thumb positions live as fractions in normalizedMin and normalizedMax;
 * toScreenX and toNormalized map between those and pixels, leaving one thumb radius of margin at
 * each end, and toValue scales a fraction into the absolute range. onTouchEvent picks a thumb on
 * ACTION_DOWN, moves it on down, move and up alike, redraws, and reports both values to the
 * listener.
 */
package com.elnevo.photovideoeditor.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. A drag moves
 * the thumb nearer to the touch, within the bounds and never past the other thumb, and tells the
 * listener the new range in T's own type.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T absoluteMin, absoluteMax;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The thumbs, as fractions 0..1 of the bar. */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // 12 dp in pixels; onMeasure makes the bar three radii tall and the track is inset one
        // radius at each side.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMin.doubleValue();
        double value = min + normalized * (absoluteMax.doubleValue() - min);
        // Example: min 0, max 4000, fraction 0.25 gives 1000.0, boxed as Integer 1000; integral
        // types round to nearest, Float keeps the fraction, and any other Number subtype comes
        // back as Double.
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
        if (absoluteMin instanceof Short) return (T) Short.valueOf((short) Math.round(value));
        if (absoluteMin instanceof Byte) return (T) Byte.valueOf((byte) Math.round(value));
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Clamped to 0..1 so a touch beyond the track lands on an end; at width 424 and radius 12
        // the track spans 400 px, so x 112 gives (112 - 12) / 400 = 0.25. A view with no track
        // width yields 0.
        return width <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0, 121, 107));
        canvas.drawLine(toScreenX(normalizedMin), y, toScreenX(normalizedMax), y, paint);
        canvas.drawCircle(toScreenX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toScreenX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double touched = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch is dragged; on a tie, including both thumbs at one
                // spot, the max thumb wins unless the touch lies left of the min thumb.
                draggingMin = Math.abs(touched - normalizedMin) < Math.abs(touched - normalizedMax)
                        || (touched < normalizedMin);
                // falls through: the nearer thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    // Clamping against the other thumb keeps normalizedMin <= normalizedMax, so
                    // the thumbs can meet but never cross.
                    normalizedMin = Math.min(touched, normalizedMax);
                } else {
                    normalizedMax = Math.max(touched, normalizedMin);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
