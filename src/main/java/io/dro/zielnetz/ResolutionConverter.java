/*
 * Returns coordinates unchanged; the constructor reads density from a new DisplayMetrics but
 * stores nothing.
 */
package io.dro.zielnetz;

import android.util.DisplayMetrics;

public class ResolutionConverter {

	public ResolutionConverter() {
		DisplayMetrics metrics = new DisplayMetrics();
	    float density = metrics.density;
	}
	
	public int getY(final int y){
		return y;
	}
	
	public int getX(final int x){
		return x;
	}

}
