/*
 * Map scale bar drawn from the attached MapView's conversion of real distance to pixels. Each
 * onDraw picks a round distance label and works out the bar's pixel length. It draws the bar with
 * end ticks in the lower part of the view and writes the label with a 米 suffix above it. Nothing
 * is drawn until setMapView supplies a map; both setMapView and setLineWidth trigger a redraw.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obrilio.nagrand.view.MapView;

/**
 * MapView的比例尺view
 */
public class Scale extends View {
	private MapView mMapView = null;
	private int canvasHeight = 0;
	private int canvasWidth = 0;
	private Paint mPaint = new Paint();
	/**
	 * Stroke width of the bar and ticks in pixels; it is also used as the x of the bar's left end
	 * and left tick.
	 */
	private float mLineWidth = 6f;

	public Scale(Context context) {
		super(context);
		initView(null);
	}

	public Scale(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public Scale(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMapView != null) {
			// Sizes are read again on every draw and stored in fields for drawScale and drawText.
			canvasHeight = canvas.getHeight();
			canvasWidth = canvas.getWidth();

			// Picks the largest label among 80, 40, 20, 10, 5, 2, 1, 0.5 and 0.2 whose pixel
			// length fits the canvas width. If none fits, 0.2 stays. The bar follows the label.
			float lineLength = mMapView.getPixelLengthFromRealDistance(80f);
			String scaleValue = "80";

			if (mMapView.getPixelLengthFromRealDistance(80f) > canvasWidth) {
				scaleValue = "40";
				lineLength = mMapView.getPixelLengthFromRealDistance(40f);

				if (mMapView.getPixelLengthFromRealDistance(40f) > canvasWidth) {
					scaleValue = "20";
					lineLength = mMapView.getPixelLengthFromRealDistance(20f);

					if (mMapView.getPixelLengthFromRealDistance(20f) > canvasWidth) {
						scaleValue = "10";
						lineLength = mMapView.getPixelLengthFromRealDistance(10f);

						if (mMapView.getPixelLengthFromRealDistance(10f) > canvasWidth) {
							scaleValue = "5";
							lineLength = mMapView.getPixelLengthFromRealDistance(5f);

							if (mMapView.getPixelLengthFromRealDistance(5f) > canvasWidth) {
								scaleValue = "2";
								lineLength = mMapView.getPixelLengthFromRealDistance(2f);

								if (mMapView.getPixelLengthFromRealDistance(2f) > canvasWidth) {
									scaleValue = "1";
									lineLength = mMapView.getPixelLengthFromRealDistance(1f);

									if (mMapView.getPixelLengthFromRealDistance(1f) > canvasWidth) {
										scaleValue = "0.5";
										lineLength = mMapView.getPixelLengthFromRealDistance(0.5f);

										if (mMapView.getPixelLengthFromRealDistance(0.5f) > canvasWidth) {
											scaleValue = "0.2";
											lineLength = mMapView.getPixelLengthFromRealDistance(0.2f);
										}
									}
								}
							}
						}
					}
				}
			}

			int defaultScaleValue = -1;

			// A bar shorter than half the canvas is stretched to half, and a whole-number label
			// to the whole metres the stretched bar spans (no map yet, a length of 0, keeps it).
			// The division is integer, so a 301 px canvas gives 150 px.
			if (lineLength < canvasWidth / 2) {
				try {
					// Example: label 10 at 100 px on a 400 px canvas gives 10*200/100 = 20, so the
					// bar becomes 200 px labelled 20.
					defaultScaleValue = lineLength > 0 ? Math.round(Integer.parseInt(scaleValue) * (canvasWidth / 2) / lineLength) : -1;
				} catch (NumberFormatException e) {
					// fractional values keep their text
				}
				lineLength = canvasWidth / 2;
			}

			if (defaultScaleValue > 0) {
				scaleValue = defaultScaleValue + "";
			}

			drawScale(canvas, lineLength);
			drawText(canvas, scaleValue, lineLength);
		}
	}

	private void drawScale(Canvas canvas, float length) {
		mPaint.setStrokeWidth(mLineWidth);
		// Horizontal bar at 90% of the height, from x = mLineWidth to x = length.
		canvas.drawLine(mLineWidth, 0.9f * canvasHeight, length, 0.9f * canvasHeight, mPaint);

		// Both end ticks run from 70% to 92.5% of the height, reaching just below the bar.
		canvas.drawLine(mLineWidth, 0.7f * canvasHeight, mLineWidth, 0.925f * canvasHeight, mPaint);

		canvas.drawLine(length, 0.7f * canvasHeight, length, 0.925f * canvasHeight, mPaint);
	}

	private void drawText(Canvas canvas, String scaleValue, float length) {
		mPaint.setStrokeWidth(0f);
		// Text height is a quarter of the view height, using integer division.
		mPaint.setTextSize(canvasHeight / 4);

		float valueWidth = mPaint.measureText(scaleValue + "米");
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		// Centres the label over the span from 0 to length; a label wider than the bar starts at
		// the left edge instead.
		float startPosition = (length - valueWidth) / 2;

		if (valueWidth > length) {
			startPosition = 0f;
		}

		// Font ascent is negative, so subtracting it puts the top of the text near one third of
		// the view height.
		canvas.drawText(scaleValue + "米", startPosition, (canvasHeight / 3) - fontMetrics.ascent, mPaint);
	}

	public void setLineWidth(float lineWidth) {
		this.mLineWidth = lineWidth;
		this.invalidate();
	}

	public void setMapView(MapView mapView) {
		this.mMapView = mapView;
		this.invalidate();
	}
}
