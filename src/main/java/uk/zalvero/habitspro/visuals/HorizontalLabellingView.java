package uk.zalvero.habitspro.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * A view class that will simply provide labels for any item
 * The strings provided must be short and will be centred in each box
 * We centre on the boxes
 */

public class HorizontalLabellingView extends ImageView {
	
	private boolean valuesSet = false;
	private boolean axesOn = true;
	
	private String[] labels;
	
	Paint currentPaint = new Paint();

	public HorizontalLabellingView(Context context, AttributeSet aSet,
			int defStyle) {
		super(context, aSet, defStyle);
	}

	public HorizontalLabellingView(Context context, AttributeSet aSet) {
		super(context, aSet);
	}

	public HorizontalLabellingView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (valuesSet) {
			int h = this.getHeight();
			int w = this.getWidth();

			float hf = h;
			float wf = w;
			float xIncrement = wf / labels.length; // the width of each box
			
			// Each label is centred horizontally in its box, starting half a box in from the left.
			float x = xIncrement/2;
			float y = hf/2;
			
			// Text size is half the view height; y is the text baseline at mid-height, not its
			// centre.
			currentPaint.setTextSize(hf*0.5f);
			currentPaint.setTextAlign(Paint.Align.CENTER);
			
			for (int i = 0; i < labels.length; i++) {
				canvas.drawText(labels[i], x, y, currentPaint);
				x += xIncrement;
			}

		}
	}
	
	public void setAxes(boolean on){
		axesOn = on;
	}

	/**
	 * Keeps the current paint, which draws in black until setValues(int[], int) gives a colour.
	 */
	public boolean setValues(String[] strs) {
		boolean result = true;
		if (strs != null) {
			valuesSet = true;
		}
		labels = strs;
		return result;
	}
	
	public boolean setValues(int[] vals, int colour) {
		boolean result = true;
		if (vals != null) {
			valuesSet = true;
		}
		
		currentPaint = new Paint();
		currentPaint.setColor(colour);
		
		// Throws NullPointerException when vals is null, even though the check above allows it.
		labels = new String[vals.length];
		
		for(int i = 0; i < vals.length; i++) {
			labels[i] = Integer.toString(vals[i]);
		}
		
		return result;
	}
}
