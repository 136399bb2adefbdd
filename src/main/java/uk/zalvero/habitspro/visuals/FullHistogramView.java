package uk.zalvero.habitspro.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * A view class that will represent the items against a positive-negative scale, drawn in bars.
 */

public class FullHistogramView extends ImageView {
	
	boolean valuesSet = false;
	int[] values = null;
	int maxValue = 1;
	int minValue = -1;
	private Paint currentPaint;

	public FullHistogramView(Context context) {
		super(context);
	}
	
	public FullHistogramView(Context context, AttributeSet aSet) {
		super(context, aSet);
	}
	
	public FullHistogramView(Context context, AttributeSet aSet, int defStyle) {
		super(context, aSet, defStyle);
	}

	@Override
	 protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (valuesSet) {
			int h = this.getHeight();
			int w = this.getWidth();
			
			float hf = h;
			float wf = w;
			float xIncrement = wf / values.length; // the width of each bar

			// The scale always includes zero, since max is at least 1 and min at most -1, so the
			// range is never zero.
			maxValue = maxValueGreaterThanZero(values);
			minValue = minValueLessThanZero(values);

			// With values from -3 to 5 the range is 8, and zero sits 5/8 of the height down.
			int rangeInValues = maxValue - minValue; // e.g. 10 days - (-10
			// days)
			float maxValueF = maxValue;
			float rangeInValuesF = rangeInValues;

			float currentX = 0.05f * xIncrement;
			for (int i = 0; i < values.length; i++) {
				if (values[i] > 0) {
					// Positive bars run from their top value down to the zero line; y grows
					// downward on the canvas.
					canvas.drawRect(currentX, (maxValueF - values[i]) * hf
							/ (rangeInValuesF), currentX + (xIncrement * 0.90f),
							hf * (maxValueF / rangeInValuesF), currentPaint);
				} else {
					// Non-positive bars run from the zero line down; a zero value draws a bar of
					// no height.
					canvas.drawRect(currentX, hf * (maxValueF / rangeInValuesF),
							currentX + (xIncrement * 0.90f),
							(maxValueF - values[i]) * hf / (rangeInValuesF),
							currentPaint);
				}
				/*
				 * We draw the bars to take up 90% of the available box width.
				 * This leaves 5% of blank space on each side. The area beneath
				 * the line is filled, for visual impact.
				 */

				currentX += xIncrement; // move the x value to the right ready
										// for the next bar
			}

			// Draw an axis of fixed width in the current colour
			currentPaint.setStrokeWidth(4f);
			
			// The zero line sits at maxValue/range of the height, matching the bar baselines.
			float xAxis = ((maxValueF/rangeInValuesF)) * hf;
			canvas.drawLine(0, xAxis-2, wf, xAxis-2, currentPaint);

		}
	}
	
	/**
	 * Every call replaces the values and colour, so a reused list row draws its own habit.
	 */
	public boolean setValues(int[] v, int colour){
		boolean result = true;
		values = v;
		valuesSet = true;
		currentPaint = new Paint();
		currentPaint.setColor(colour);
		return result;
	}
	
	private int maxValueGreaterThanZero(int [] input) {
		int current = 1;
		for(int i=0; i < input.length; i++) {
			if(input[i] > current ) 
				current = input[i];
		}
		return current;
	}
	
	private int minValueLessThanZero(int [] input) {
		int current = -1;
		for(int i=0; i < input.length; i++) {
			if(input[i] < current ) 
				current = input[i];
		}
		return current;
	}

}
