package kr.raltevia.util;

import android.content.Context;

public class NTHHelper {
	/**
	 * dp 값을 기기의 pixel 값으로 변환
	 */
	public static int convertDpToPixel(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
