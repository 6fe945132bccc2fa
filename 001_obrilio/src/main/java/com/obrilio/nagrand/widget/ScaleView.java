/*
 * Draws a map scale bar with end ticks and a label in metres. The bar's length comes from the
 * attached MapView's conversion of real distance to pixels. onDraw picks a distance that fits the
 * view and may stretch the bar, then drawScale and drawText draw it, sharing one Paint and the
 * canvas size cached during the draw.
 */
package com.obrilio.nagrand.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obrilio.nagrand.view.MapView;

/**
 * Scale
 */
public class ScaleView extends View {
	/**
	 * mapView引用
	 */
	private MapView mMapView = null;
	/**
	 * 画布的高
	 */
	private int canvasHeight = 0;
	/**
	 * 画布的宽
	 */
	private int canvasWidth = 0;
	/**
	 * 画笔
	 */
	private Paint mPaint = new Paint();
	/**
	 * 默认线宽
	 */
	private float mLineWidth = 6f;

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public ScaleView(Context context) {
		super(context);
		initView(null);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		this.mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.mMapView != null) {
			// Cached in fields because drawScale and drawText read the height from here rather
			// than from the canvas.
			this.canvasHeight = canvas.getHeight();
			this.canvasWidth = canvas.getWidth();
			// Tries 80, 40, 20, 10, 5, 2, 1, 0.5 and 0.2 in turn and keeps the first that fits the
			// width. For example, width 300 with 80 at 500 px and 40 at 250 px gives "40". If even
			// 0.2 is too long, it is used anyway.
			float lineSize = this.mMapView.getPixelLengthFromRealDistance(80f);
			String scaleText = "80";
			// 逐级缩小刻度，直到刻度长度不超过画布宽度
			if (this.mMapView.getPixelLengthFromRealDistance(80f) > this.canvasWidth) {
				scaleText = "40";
				lineSize = this.mMapView.getPixelLengthFromRealDistance(40f);
				if (this.mMapView.getPixelLengthFromRealDistance(40f) > this.canvasWidth) {
					scaleText = "20";
					lineSize = this.mMapView.getPixelLengthFromRealDistance(20f);
					if (this.mMapView.getPixelLengthFromRealDistance(20f) > this.canvasWidth) {
						scaleText = "10";
						lineSize = this.mMapView.getPixelLengthFromRealDistance(10f);
						if (this.mMapView.getPixelLengthFromRealDistance(10f) > this.canvasWidth) {
							scaleText = "5";
							lineSize = this.mMapView.getPixelLengthFromRealDistance(5f);
							if (this.mMapView.getPixelLengthFromRealDistance(5f) > canvasWidth) {
								scaleText = "2";
								lineSize = this.mMapView.getPixelLengthFromRealDistance(2f);
								if (this.mMapView.getPixelLengthFromRealDistance(2f) > canvasWidth) {
									scaleText = "1";
									lineSize = this.mMapView.getPixelLengthFromRealDistance(1f);
									if (this.mMapView.getPixelLengthFromRealDistance(1f) > canvasWidth) {
										scaleText = "0.5";
										lineSize = this.mMapView.getPixelLengthFromRealDistance(0.5f);
										if (this.mMapView.getPixelLengthFromRealDistance(0.5f) > canvasWidth) {
											scaleText = "0.2";
											lineSize = this.mMapView.getPixelLengthFromRealDistance(0.2f);
										}
									}
								}
							}
						}
					}
				}
			}

			int mapDistance = -1;
			// A bar shorter than half the canvas is stretched to exactly half, and a whole-number
			// label to the whole metres the stretched bar spans (no map yet, a length of 0, keeps
			// it). The division is integer, so width 301 gives 150.
			if (lineSize < canvasWidth / 2) {
				try {
					// For example, width 400 with "80" at 100 px gives 80 * 200 / 100 = 160, so
					// the label becomes "160".
					mapDistance = lineSize > 0 ? Math.round(Integer.parseInt(scaleText) * (canvasWidth / 2) / lineSize) : -1;
				} catch (NumberFormatException e) {
					// 小数刻度保持原文本
					mapDistance = -1;
				}
				lineSize = canvasWidth / 2;
			}
			if (mapDistance > 0) {
				scaleText = mapDistance + "";
			}
			// drawScale sets a stroke width on the shared Paint, so drawText resets it to 0 before
			// drawing text.
			this.drawScale(canvas, lineSize);
			this.drawText(canvas, scaleText, lineSize);
		}
	}

	/**
	 * 绘制比例尺图形
	 * 
	 * @param canvas 画布
	 */
	private void drawScale(Canvas canvas, float scaleSize) {
		this.mPaint.setStrokeWidth(this.mLineWidth);
		// The bar runs at 90% of the height from x = mLineWidth, not 0, to scaleSize; the ticks
		// below span 70% to 92.5% of the height at each end.
		canvas.drawLine(this.mLineWidth, this.canvasHeight * 0.9f, scaleSize,
				this.canvasHeight * 0.9f, this.mPaint);
		canvas.drawLine(this.mLineWidth, this.canvasHeight * 0.7f,
				this.mLineWidth, this.canvasHeight * 0.925f, this.mPaint);
		canvas.drawLine(scaleSize, this.canvasHeight * 0.7f, scaleSize,
				this.canvasHeight * 0.925f, this.mPaint);
	}

	/**
	 * 绘制比例尺字符串
	 * 
	 * @param canvas 画布
	 */
	private void drawText(Canvas canvas, String scaleValue, float scaleSize) {
		this.mPaint.setStrokeWidth(0f);
		// Text size is a quarter of the height, truncated by integer division.
		this.mPaint.setTextSize(this.canvasHeight / 4);
		float textWidth = this.mPaint.measureText(scaleValue + "米");
		Paint.FontMetrics fm = this.mPaint.getFontMetrics();
		// Centres the label over the bar; a label wider than the bar is pinned to x = 0 instead of
		// a negative start.
		float startX = (scaleSize - textWidth) / 2;

		/**
		 * 防止比例尺太短的text无法显示
		 */
		if (textWidth > scaleSize) {
			startX = 0;
		}

		// Ascent is negative, so the glyph tops sit near a third of the height, above the bar.
		canvas.drawText(scaleValue + "米", startX, this.canvasHeight / 3
				- fm.ascent, this.mPaint);
	}

	/**
	 * 设置比例尺线宽
	 * 
	 * @param lineWidth 设置比例尺线宽
	 */
	public void setLineWidth(float lineWidth) {
		this.mLineWidth = lineWidth;
		this.invalidate();
	}

	/**
	 * 设置mapView
	 * 
	 * @param mapView mapview引用
	 */
	public void setMapView(MapView mapView) {
		this.mMapView = mapView;
		// Passing null stops all drawing, since onDraw checks for a map first.
		this.invalidate();
	}

}
