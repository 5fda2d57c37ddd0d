/*
 * Passes an int through TypedValue.applyDimension with the pixel unit, so the returned int equals
 * the input.
 */
package com.belrifen.quisr.kids;

import android.content.Context;
import android.util.TypedValue;

public class DpiUtils {
	public static int getPxFromDpi(Context c, int dpi) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpi,c.getResources().getDisplayMetrics());		
	}
}
