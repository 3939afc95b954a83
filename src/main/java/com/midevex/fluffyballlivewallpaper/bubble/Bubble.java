/*
 * Holds the state of one bubble (its bitmap, paint, an int direction, a float x/y position, and
 * alpha with a second int, alphaInc), each field exposed through a plain getter and setter that
 * does no checking.
 */
package com.midevex.fluffyballlivewallpaper.bubble;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class Bubble {

	Bitmap bubble;
	Paint paint;
	int dir;
	float x, y;
	/**
	 * getAlpha_Inc and setAlpha_Inc read and write alphaInc; nothing here bounds alpha or
	 * alphaInc, so any valid range must be kept by callers.
	 */
	int alpha, alphaInc;

	public int getAlpha() {
		return alpha;
	}

	public int getAlpha_Inc() {
		return alphaInc;
	}

	public Bitmap getBubble() {
		return bubble;
	}

	public int getDir() {
		return dir;
	}

	public Paint getPaint() {
		return paint;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setAlpha_Inc(int alpha_Inc) {
		this.alphaInc = alpha_Inc;
	}

	public void setBubble(Bitmap bubble) {
		this.bubble = bubble;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
