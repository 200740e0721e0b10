/*
 * Draws and drives a two-thumb range bar. Selections are kept as fractions of the absolute range:
 * setters and touches turn values and pixels into fractions with normalize and toNormalized,
 * onDraw maps them back to pixels with toScreen, and the listener receives them as values through
 * toValue. Every change keeps normalizedMin at or below normalizedMax and calls invalidate to
 * redraw.
 */
package com.soltevel.heartbeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Touching it
 * takes the thumb nearer to the finger and moves it with the finger; the minimum never passes the
 * maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Kept only to choose the result type in toValue.
	 */
	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	/**
	 * 12 density-independent pixels in screen pixels; the track is inset by this at both ends so
	 * the thumbs are never clipped.
	 */
	private final float thumbRadius;
	// Selected values as fractions of the absolute range, 0 to 1.
	private double normalizedMin = 0d, normalizedMax = 1d;
	private boolean draggingMin;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setSelectedMinValue(T value) {
		// A minimum above the current maximum is cut down to it, so when raising both ends set the
		// maximum first.
		normalizedMin = Math.min(normalize(value), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		// A maximum below the current minimum is raised to it, so when lowering both ends set the
		// minimum first.
		normalizedMax = Math.max(normalize(value), normalizedMin);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint it asks for 200 pixels; the height of 2.5 thumb radii leaves
		// room for the thumb circles.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (thumbRadius * 2.5f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(0xFF9E9E9E);
		// The grey line covers the whole track between the two thumb limits; the red selected part
		// and both thumbs are drawn over it.
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(0xFFE53935);
		canvas.drawLine(toScreen(normalizedMin), y, toScreen(normalizedMax), y, paint);
		canvas.drawCircle(toScreen(normalizedMin), y, thumbRadius, paint);
		canvas.drawCircle(toScreen(normalizedMax), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled lets the touch go to other views.
		if (!isEnabled())
			return false;
		double touched = toNormalized(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken, and on equal distance the maximum. When both thumbs sit
			// together and the touch is to their left, the minimum is taken, since the maximum
			// could not move below the minimum.
			draggingMin = Math.abs(touched - normalizedMin) < Math.abs(touched - normalizedMax)
					|| (touched < normalizedMin && normalizedMin == normalizedMax);
			// Keeps a scrolling parent from taking over the gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: the thumb jumps to the finger
		case MotionEvent.ACTION_MOVE:
			// Each thumb is clamped at the other, so a dragged thumb stops where the other one
			// sits.
			if (draggingMin)
				normalizedMin = Math.min(touched, normalizedMax);
			else
				normalizedMax = Math.max(touched, normalizedMin);
			invalidate();
			if (listener != null)
				listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
			return true;
		}
		// Up, cancel and other actions are consumed without changing anything.
		return true;
	}

	private double normalize(T value) {
		// Example: an absolute range of 10 to 120 and a value of 65 give (65 - 10) / 110 = 0.5;
		// values outside the range clamp to 0 or 1.
		return Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin)));
	}

	private double toNormalized(float screenX) {
		float width = getWidth() - 2 * thumbRadius;
		// Example: a width of 240 and a radius of 12 leave 216 usable pixels, so x = 120 gives
		// (120 - 12) / 216 = 0.5. Before layout the usable width is not positive and 0 is
		// returned.
		return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (screenX - thumbRadius) / width));
	}

	private float toScreen(double normalized) {
		// The inverse of toNormalized: 0 is the left thumb limit and 1 the right.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	/** The value at a fraction of the range, in the type of the absolute values: Integer as a whole number. */
	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// Example: 0.5 on 10 to 120 gives 65; an Integer result is rounded to the nearest whole
		// number, and any other type comes back as a Double.
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(value));
		return (T) Double.valueOf(value);
	}
}
