/*
 * Converts dp and sp to pixels using the display's densities, and decodes Base64 images into
 * Bitmaps.
 */
package com.obrilio.nagrand.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 视图尺寸换算与图片工具
 */
public class ViewUtils {

	/**
	 * dp 换算为像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the value: 10 dp at density 1.5 is 15.5, giving 15;
		// 11 dp is 17.0, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp 换算为像素，四舍五入
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Base64 编码的图片（如 PNG）解码为 Bitmap；不是有效的 Base64 或图片时返回 null
	 */
	public static Bitmap stringtoBitmap(String string) {
		if (string == null) {
			return null;
		}
		// Base64.decode throws IllegalArgumentException on malformed input. Bytes that are not an
		// image make decodeByteArray return null.
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
