/*
 * Draws two triangles meeting at the view's centre on a canvas turned by the negated map rotation.
 * The rotation is read only while drawing, so the view has to be invalidated after the map turns.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.obrilio.nagrand.view.MapView;

/**
 * MapView的指南针view，指针随地图旋转指向北
 */
public class Compass extends View {
	private MapView mMapView = null;
	private Paint mPaint = new Paint();
	private Path mNeedle = new Path();

	public Compass(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
	}

	public void setMapView(MapView mapView) {
		this.mMapView = mapView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setMapView supplies a map.
		if (mMapView == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side, so the needle fits. An 80 by 60 view gives r of 30, a tip 30 px
		// from the centre and a base half-width of 7.5.
		float r = Math.min(cx, cy);

		canvas.save();
		// Negated so the needle turns against the map; canvas.rotate takes degrees.
		canvas.rotate((float) -mMapView.getRotate(), cx, cy);
		// 北半为红，南半为灰
		mNeedle.reset();
		mNeedle.moveTo(cx, cy - r);
		mNeedle.lineTo(cx + r / 4, cy);
		mNeedle.lineTo(cx - r / 4, cy);
		mNeedle.close();
		mPaint.setColor(Color.RED);
		canvas.drawPath(mNeedle, mPaint);
		mNeedle.reset();
		mNeedle.moveTo(cx, cy + r);
		mNeedle.lineTo(cx + r / 4, cy);
		mNeedle.lineTo(cx - r / 4, cy);
		mNeedle.close();
		mPaint.setColor(Color.GRAY);
		canvas.drawPath(mNeedle, mPaint);
		canvas.restore();
	}
}
