/*
 * Maps a body mass index onto one of six band indexes, 0 to 5, and turns that index into a
 * localized label through string resources.
 */
package br.com.quavirex.library.classes;

import android.content.Context;

import br.com.quavirex.library.R;

public class BMI {

	public static int IdxClassification(Double BMI) {
		int ret = 0;
		
		// Lower bounds are inclusive, so 25.0 gives 2 and 24.99 gives 1. A NaN fails every test
		// and stays at 0, and a null BMI throws when unboxed.
		if (BMI < 18.5) ret = 0;
		else if ((BMI >= 18.5) && (BMI < 25.0)) ret = 1;
		else if ((BMI >= 25.0) && (BMI < 30.0)) ret = 2;
		else if ((BMI >= 30.0) && (BMI < 35.0)) ret = 3;
		else if ((BMI >= 35.0) && (BMI < 40.0)) ret = 4;
		else if ((BMI >= 40.0)) ret = 5;
		return ret;
	}

	public static String Classification(Double BMI, Context context) {
		int idx = IdxClassification(BMI);
		String classification = "";
		switch (idx) {
			case 0:
				classification = context.getString(R.string.BMI_0);
				break;
			case 1:
				classification = context.getString(R.string.BMI_1);
				break;
			case 2:
				classification = context.getString(R.string.BMI_2);
				break;
			case 3:
				classification = context.getString(R.string.BMI_3);
				break;
			case 4:
				classification = context.getString(R.string.BMI_4);
				break;
			case 5:
				classification = context.getString(R.string.BMI_5);
				break;
			// IdxClassification only returns 0 to 5, so this empty-string fallback is never
			// reached.
			default:
				break;
		}
		return classification;
	}
	
}
