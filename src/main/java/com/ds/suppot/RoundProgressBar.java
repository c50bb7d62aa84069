/*
 * Draws a circular progress indicator sized from the view's width. A ring in roundColor comes
 * first, then a progress arc or sector in roundProgressColor starting at the top and running
 * clockwise. Percentage text is drawn only in STROKE style. Colours, ring width, text settings,
 * max and style are read once from XML attributes; afterwards only progress changes, through
 * setProgress.
 */
package com.ds.suppot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualeno.cn.R;

/** A ring with the progress drawn over it, as an arc (STROKE) or a filled sector (FILL), and the percentage. */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint();
	private final int roundColor;
	private final int roundProgressColor;
	private final float roundWidth;
	private final int textColor;
	private final float textSize;
	private final int max;
	private final boolean textIsDisplayable;
	private final int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used, so the ring is centred at (w/2, w/2) even when the height
		// differs. The radius is inset by half the stroke so the ring stays inside the bounds.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// Progress 30 with max 120 gives 25, shown as "25%".
		int percent = (int) (progress * 100f / max);
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			String text = percent + "%";
			// Centred across by its measured width and set half the text size below the centre as
			// a rough vertical centring.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Progress 30 of 120 sweeps 90 degrees; a start angle of -90 puts the start at twelve
		// o'clock.
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true closes the arc through the centre, giving a pie slice.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	/**
	 * Synchronized and postInvalidate let a worker thread report progress. The value is clamped to
	 * 0..max, so 150 with max 100 draws as full.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
