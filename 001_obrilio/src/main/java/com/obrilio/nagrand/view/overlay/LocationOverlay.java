/*
 * Shows a located position as an image marker on a MapView. It keeps that position as a world
 * coordinate, centres itself on pixel positions it is given, and can slide or turn to new values.
 * The position set by init, the view's current X and Y, and the running move animation are shared
 * by all the methods. animTo does nothing until init has stored a position and position() has
 * moved the view away from (0,0). position() stops any move animation before it snaps the view
 * into place.
 */
package com.obrilio.nagrand.view.overlay;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.tools.ViewUtils;
import com.obrilio.nagrand.view.MapView;

/**
 * Overlay marker that the map places through the OverlayCell methods init, position,
 * getGeoCoordinate and getFloorId.
 */
public class LocationOverlay extends ImageView implements OverlayCell {
	
	/**
	 * Embedded image data; the constructor turns it into the default bitmap with
	 * ViewUtils.stringtoBitmap.
	 */
	private static final String DEFAULT = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH3goIAgkIt3kApAAACfhJREFUWMOVmEmQXVUZx3/fucObX6e7M0FChyAUAbEEyyIOBIdyoQIOZSEqRZULSwW3LnSjlistdelU5UbL2VIcWGAFKAQVqcgUZCpDGELS6U66O+nhDXc4n4tzbr/TL50Ir+qrc/v1fff8z/+b/vcTLvwRb9W1CVYz9l14rwZmg9WOfRfeu+knvgCwEGAFKFpf3/W13Wx/243Uuu/EJG/BxJcg0nVb6jK2OIbNn2a4/Ajzjz/EP7/5GlB6cGUAOPzo+YCcj7UKWOzBxXz8T7dTn/wEUe29vJFPOXyQwdLvufujvwAKD7IYA3oOm3IecBKwFQMxt/zqJtoX30lUezcAkYEtHWRLC2mmkCSoRG7LYYH2cugNoNeD/hqorYD+g9UTP+Ivn77HAywCVnUcpFwAXOwt4VP3fZ+kfRsA9RTZtRWzcwKTGsSAEVAFLRWbW2wGOnTG0DpbWYHeEtjM7Zav/oZff+BLQB4APQekXABcwnV3XsS+W39M3LgRI8iu7cjMFHE9ImkY0gSSBIwIqlDkkOeWbAjFwGJ7iu0rDCz0LQwVVs9CdtrtX/Qf5vnffZ4nfjgbAN0AMjovuLfdtZurbvslcX0/aYrs24vs7JC2ExptodsSpjqGbS3DVFOYqAv1VIgSkAgUg0rgKzVua6mDtKDsgzF7mN53A0nzPmYPrW2WLCHAkUuhxnu/9TPi+n4aDeTKPUg3IWlFNNuGyY7hognDTNsw047Y1TRMN4R2KiQRqBisUUoEq4piRoVFAWtAO6A9EN3J1BVv4T8/+8NYgliCRKhKiAP3yXt/QNr+EGkN3rQHaaZELUO9bZhoGS7uGi7rRFzRES5vCTNNYVtNaCcQG0MpkFnIS6FQsNaFgAMnPiUEpA12zTG579a9PPPze8frZDQGLuXDP7mFzq6vIgYu2QPNFNM0xE1otSK2dYQ9beHyjnBlU3hTw7ArFSZjoS6CipIp9Euhr5CVSjle+artSwFtgC5DnF7N7nc9x3//fCQEGW8oJVCju+cLAEzugEYd0ghJIUoNtRQ6qTBdEy5KDbvrwlubwnQCizkcFlizhoVcma9ZFoZKlBhMbLGJOAoSdWuhvhLWQLaCzuP3/mtwHA3dm3LzTz9D0thPnEJnytUPAxghioQ4hloEzRhaMbQMTCcugKcSaEXQjKARQS0SYgNRJO7plcXiLBFPiwBbnAOTxn5u/untQFp512zI3PaOj4JCaxuIjKLTgAoIAgKlQuGrxlLh/LFUuHJXKJQWrFbpqP5ZMjpw5A5NBd5EjkUU2js+4sMt9u3Au/iaO2ZIWjcgEdQm3QPEOFAYVCG30C9hpRAWCziVK8/2lMfWlGf7yqlMWchhuVR6JWTWYEVQEd/RK5DGbW08BAGYcFCS1g1cc8eMB2hGCTJz4AAoJB2fP8Yz4DKwtDAshZUCTmdwYqC83IcX+8qLfeVoX3l5CMeHyvxAOJsr/QKKQlCtQAYAjeBiwLhVDdBxLM4cOOBZjEYioLn1elCI20HbFlAPsBSGhbI8FOaMEokwsMrpBFLj2D2Tw9wATg6Us0MYFEpZ+jZsg+Yl6o0gzgFtgy7hsPDrjQDjxj6HrOGAWQtl5NbcUCaQ5cpqphiJKFBWcmjHQiIu9lYL5cxQOTOE5aEyyKAoFS2qw+q5WsXoSNCVDS8CG/uqGIzXszhOd7tfVwB9QS0MWrpOmWdCT8CqMiyF1QRqkWJwSTEsoJcL/dyBy3OwuaBWXZetep9qRZnH6Vml7r6L091VKsXrxVqkBerB+bQtK9Vm0MIJkdwLg7xQehlEkdvKWhenRVGZYHOncFxBrtzswYn6RAzcTeQAirQq4uL1niwaCDALRTSSlIWFXFAjWCBXKEpfHQKRrxZsCVqCFuqYr/RJ6Wm2m6m+oBqXGnY54nXJpXYNiSZI1O2sjjkKIJN1SaGqqHVF1hoJ3kLc5usJUQYeKP3GVdjomIlArGAK6Hssnq7RO0neP0HamiDKIE0d7dY6kLFnwmzUGloFeCiSwn4bgtPzCHvxBUUMlBn01WEJXprcrdnyEdLmVega1DtQGvfgHJ9pvo5ViiTe5J0vZKfUAKRsfF0qg8OIb3uJwsqa+0e2fCRQke5NgeXXnnRMnoWGT6jInzz3lqkLwMxCFnxf4P/WkYXxZz3gMlQy/lCpQgtn+VmHxmEpq9B0Pzt68FFQ6C9ATWFCXPePPE2Ft7xaQ+AVGBlZUZUq/7cd+9t45toRbBEnD3oLDv3Rg49WxzLrxB+9f5b+wr+xBSzMO6myBWjJyH35GJtZwGA+xmgZvApV0qqyKkc7ApNAw8DiHGgB/YXHOHr/bEWcCR6VsXjkPgBOvupKwhYDW4GOcVmmAWN56NIQzBiwClw+5tauf/akr4lzxxzwxSMHQ59EXnu5gv3SA69w5U3XY+IdlBHsnIS2cXeoGfVnK+t9ev3abuLSMnA7Xl7VxB14q8CEcfc9/wqcmYPB0mHuues7wBowAIYVg5Vzhhw/9FtQOPEizK26KJ0S2Il7aFt8AgUlo9SRFcG1DV7H6t6l2wQuAqa9SJhbhRNH3YOOH/odMAzwlJVYHSnrY4/Msvd9l1LrXMbCIkzthG4EXYGGuHiJfW2MPCuVjMKvlWquCdT9obZE7oDTuGeVwFwGTzzu6t/y8fs5+JWfAKu4cj3E9bNzJlaG5/98iCs+eB0m3sn8InS3Oy3fBpq+JLQMND2ICkjdH6IpLrm64tifEphW6AI1v/2JDA49DsNV6C08xR8++1VgBeh592bjANkAcunlp9n19mtBpjk5D8kkNGtug4YH2sSx0/WvFdU65dctQFedDk19JVgBjq7A4x7c4MwR/v69b7A6O+9jr+8BrieJbDpyW50dcPqFx7j42isxyQ5mj8OygcaUV8EBe82AtZa/rvs6F/mauCYwDzzxErxw2Lm1d/owD33765x86lXv2oq9KgZttMkAadRZ1+aHPHv3Q1x6w27qE3tZXoBjs7AqIE3ngPG5lPVnH3guzgDzOTxzHJ46DEsn3Y1nX3mQuz/3NdbmTwWu7QdFrPQ14zyjj5ETO0CH/V98P5e842O0tl3lgiGC7g6YmoLJLnSbkCbuaFkOyz1YWobFRVieczoMYO3Ucxz71x959EcPeGAVuF6QwVUl3QBw4/BoY7S11u3Al29i+5tvpL39mjc0wFydf4b5Zx7i4e/e42Otsl6QtedMuC48fnOhXWckHypW61x83W72vudaJvdeTXNqhrS1DZM0nRTLe2Rrp+gtvsrSS8/y0t+e5MQTr3nH94JY6wcZu+n47fUNMB2bldWD6zToRCZQjDaIxszb0NsguB7+vwFmfJ4Bdjm2URlsNgzYTYP5tRmb8o//Lhvr5NkbHQG/viH6iNV4DFw0PjYfA1lswtb/HaL/DzGRzuNeUhrcAAAAAElFTkSuQmCC";
	private static final boolean DEBUG = false;
	// 室内坐标

	private double position[];

	/**
	 * Used only by init(x, y) to turn pixel positions into world coordinates.
	 */
	protected MapView mapView;

	/**
	 * Stays 0 until setFloorId is called; getFloorId only reports it.
	 */
	private long floorId;
	/**
	 * 动画加载时间
	 */
	private final int ANIM_TIME;

	/**
	 * The most recent move animation, kept so that position() can cancel it; null when none is
	 * held.
	 */
	private AnimatorSet animationSet;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param mapView
	 * @param animTime
	 *            动画时间
	 */
	public LocationOverlay(Context context, MapView mapView, int animTime) {
		super(context);
		this.mapView = mapView;
		// Duration in milliseconds of each X and Y move animation started by animTo.
		this.ANIM_TIME = animTime;
		Bitmap bitmap = ViewUtils.stringtoBitmap(DEFAULT);
		this.setImageBitmap(bitmap);
	}

	/**
	 * 定位视图的初始化。该方法在覆盖物中默认调用。
	 * 
	 * @param geoCoordinate
	 *            地理坐标。
	 */
	@Override
	public void init(double geoCoordinate[]) {
		// Stores the caller's array itself, so later changes the caller makes to it show through
		// getGeoCoordinate.
		position = geoCoordinate;
	}

	/**
	 * 初始化方法
	 * 
	 * @param x
	 *            x像素位置
	 * @param y
	 *            y像素位置
	 */
	public void init(double x, double y) {
		Types.Point point = mapView.converToWorldCoordinate(x, y);
		// Delegates so that position always holds a world coordinate, never a pixel one.
		this.init(new double[] { point.x, point.y });
	}

	/**
	 * 动画进入指定位置
	 * 
	 * @param x
	 * @param y
	 */
	public void animTo(double x, double y) {

		// 尚未初始化或尚未定位时不执行动画
		if (null == this.position || (this.getX() == 0 && this.getY() == 0)) {
			// A view whose X and Y are both exactly 0 counts as not yet placed by position().
			return;
		}

		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}
		// A new set is made on each call, and only the latest one is kept in animationSet.
		animationSet = new AnimatorSet();
		// The target is offset by half the view size so the image centre lands on (x, y); with
		// width 40 and x = 200, X animates to 180. getWidth() / 2 uses integer division.
		ObjectAnimator objectAnimatorX = ObjectAnimator
				.ofFloat(this,
						"X",
						new float[] { (float) (x - this.getWidth() / 2) })
				.setDuration(ANIM_TIME);
		ObjectAnimator objectAnimatorY = ObjectAnimator
				.ofFloat(this,
						"Y",
						new float[] { (float) (y - this.getHeight() / 2) })
				.setDuration(ANIM_TIME);
		animationSet.play(objectAnimatorX);
		// Both axes start together and use the same duration, so the marker moves in a straight
		// line; the linear interpolator keeps its speed constant.
		animationSet.play(objectAnimatorY).with(objectAnimatorX);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.start();

	}

	/**
	 * 获取当前位置
	 */
	@Override
	public double[] getGeoCoordinate() {
		// Returns null until init has been called.
		return this.position;
	}

	/**
	 * 设置ImageView的中点位置。 该方法在覆盖物中默认调用。
	 */
	@Override
	public void position(double[] pixelPosition) {
		// Cancelling first stops a running X/Y animation from carrying on and overwriting the
		// position set below.
		this.cancelAnim();
		// Uses the same half-size offset as animTo, so pixelPosition is where the image centre
		// goes.
		this.setX((float) pixelPosition[0] - this.getWidth() / 2);
		this.setY((float) pixelPosition[1] - this.getHeight() / 2);
	}

	/**
	 * 取消所有动画
	 */
	private void cancelAnim() {
		if (animationSet != null)
			animationSet.cancel();
		animationSet = null;

	}

	/**
	 * 获取当前楼层ID
	 */
	@Override
	public long getFloorId() {
		return floorId;
	}

	/**
	 * 设置当前所属楼层ID
	 * 
	 * @param floorId
	 */

	public void setFloorId(long floorId) {
		this.floorId = floorId;
	}

	/**
	 * 旋转角度
	 * 
	 * @param angle
	 */
	@Override
	public void setRotation(float angle) {
		super.setRotation(angle);
	}

	/**
	 * 旋转到某个特定角度
	 * 
	 * @param finalAngle
	 *            目标角度
	 */
	public void rotationAnim(float finalAngle) {

		// Adding 360 once brings values from -360 up to 0 into range, e.g. -90 becomes 270. A
		// value below -360 stays negative.
		if (finalAngle < 0)
			finalAngle += 360.0f;

		// 当前角度, brought back into 0 to 360 so that turns in one direction do not pile up
		float currentAngle = (this.getRotation() % 360.0f + 360.0f) % 360.0f;
		this.setRotation(currentAngle);

		// 计算最终角度，取最短旋转方向
		float targetAngle = finalAngle;
		// Takes the shorter way round. Current 350 and final 10 give a difference of -340, so the
		// target is 350 + 20 = 370, a turn of +20. Current 10 and final 350 give a target of 10 -
		// 20 = -10.
		if (Math.abs(finalAngle - currentAngle) > 180.0f) {
			if (finalAngle - currentAngle < 0) {
				targetAngle = currentAngle
						+ (360.0f - Math.abs(finalAngle - currentAngle));
			} else {
				targetAngle = currentAngle
						- (360.0f - Math.abs(finalAngle - currentAngle));
			}
		}

		// The duration is fixed at 1000 ms, whatever ANIM_TIME is. This animator is not stored in
		// animationSet, so cancelAnim does not stop it.
		ObjectAnimator rotationObjectAnimator = ObjectAnimator
				.ofFloat(this, "rotation", new float[] { targetAngle })
				.setDuration(1000);
		rotationObjectAnimator.start();

	}
	

}
