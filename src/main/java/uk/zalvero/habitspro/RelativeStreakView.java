/*
 * Image view that draws a translucent bar across its left side whose width shows the current
 * streak as a fraction of the longest. Nothing is drawn over the image until setValues has stored
 * the numbers.
 */
package uk.zalvero.habitspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RelativeStreakView extends ImageView {

		int longestStreak, currentStreak;
		float proportion;
		boolean valuesSet = false;
		/**
		 * Low-alpha default so the bar tints rather than hides the image; setColors replaces it.
		 */
		private int currentColor = Color.argb(22, 22, 22, 22);
	
	    public RelativeStreakView(Context context) {
	        super(context);
	    }
	    	    
	    public RelativeStreakView(Context context, AttributeSet attrs) {
	    	super(context, attrs);
	    }

	    public RelativeStreakView(Context context, AttributeSet attrs, int defStyle) {
	    	super(context, attrs, defStyle);
	    }
	
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
    		if (valuesSet) {	    		
	            Paint currentPaint = new Paint();
	            currentPaint.setColor(currentColor);
	            // Example: longest 10 and current 4 give proportion 0.4, so on a 200-pixel-wide
	            // view the bar covers 80 pixels from the left at full height.
	            canvas.drawRect(0, 0, getWidth() * proportion, getHeight(), currentPaint);
	    	}
	    }
	    
	    public boolean setValues(int longestStreak, int currentStreak) {
	    	this.longestStreak = longestStreak;
	    	this.currentStreak = currentStreak;
	    	// A longest of 0 or less, or a current streak above it, draws no bar instead of
	    	// dividing by zero or running past the view's width.
	    	if (longestStreak <= 0 || currentStreak > longestStreak)
	    		proportion = 0f;
	    	else
	    		proportion = (float)currentStreak / (float)longestStreak;
	    	valuesSet = true;
	    	return true;
	    }
	    
	    public boolean setColors(int current) {
	    	this.currentColor = current;
	    	return true;
	    }
}
