// Stand-in for the range seek bar library: a bar with two thumbs that select a whole-number span
// of [min, max]. A touch drags the nearer thumb, never past the other one.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float minValue = 0, maxValue = 100, minStartValue = 0, maxStartValue = 100;
    private float selectedMin = 0, selectedMax = 100;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library reads its own XML attributes, such as its min and max values and colours,
        // from attrs; this stub only passes attrs to View, so those attributes have no effect and
        // the thumb radius is fixed at 10 dp.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMinValue(float value) {
        minValue = value;
    }

    public void setMaxValue(float value) {
        maxValue = value;
    }

    public void setMinStartValue(float value) {
        minStartValue = value;
    }

    public void setMaxStartValue(float value) {
        maxStartValue = value;
    }

    public void apply() {
        selectedMin = Math.max(minValue, minStartValue);
        selectedMax = Math.min(maxValue, maxStartValue);
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    private float toX(float value) {
        float span = maxValue > minValue ? maxValue - minValue : 1;
        return radius + (value - minValue) / span * (getWidth() - 2 * radius);
    }

    private float toValue(float x) {
        float fraction = (x - radius) / Math.max(1, getWidth() - 2 * radius);
        return Math.round(minValue + Math.max(0, Math.min(1, fraction)) * (maxValue - minValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
                // falls through: the thumb moves to the touch at once
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return false;
        }
    }
}
