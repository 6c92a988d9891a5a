/*
 * Eases an OrthographicCamera toward a target position and zoom, and keeps its view inside a
 * rectangle set by setScreenLimits. setTarget sets the easing goal and setValues jumps straight to
 * it. update is called each frame; it moves the camera, clamps it, and only then rebuilds the
 * camera matrices.
 */
package com.briladex.mypet.handlers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CamHandler {
	
	private OrthographicCamera cam;
	
	Vector2 lerp = new Vector2(), lerpZoom = new Vector2();
	Vector2 lerpTarget = new Vector2(), lerpZoomTarget = new Vector2();
	
	private float minX, maxX, minY, maxY,  camOffsetX, camOffsetY;
	
	boolean lerpEnabled;

	public CamHandler(OrthographicCamera cam, boolean lerpEnabled) {
		
		this.cam = cam;
		this.lerpEnabled = lerpEnabled;
	}
	
	public OrthographicCamera getCam() {
		return cam;
	}
	
	/**
	 * Keeps the zoom-scaled half view inside the limits: a viewport width of 480, zoom 1, minX 0
	 * and maxX 1000 bound x to [240, 760].
	 */
	void limits() {
		
		float halfWidth = (cam.viewportWidth/2) * cam.zoom;
		float halfHeight = (cam.viewportHeight/2) * cam.zoom;
		
		cam.position.x = MathUtils.clamp(cam.position.x, minX + halfWidth, maxX - halfWidth);

		cam.position.y = MathUtils.clamp(cam.position.y, minY + halfHeight, maxY - halfHeight);
	}
	
	public void setScreenLimits (float minX, float maxX, float minY, float maxY) {
		
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}
	
	public void setTarget(float targetX, float targetY, float targetZoom) {
	
		lerpTarget.x	= targetX;
		lerpTarget.y	= targetY;
		lerpZoomTarget.x = targetZoom;
	}
	
	public void setValues(float targetX, float targetY, float targetZoom) {
		
		cam.position.x = targetX;
		cam.position.y = targetY;
		lerpTarget.x	= lerp.x = targetX;
		lerpTarget.y	= lerp.y = targetY;
		lerpZoomTarget.x = lerpZoom.x 	= cam.zoom = targetZoom;
	}
	
	public void update() {

		// With easing off, targets are ignored and update only clamps the current position.
		if (lerpEnabled) {
			// Each call covers 8.5% of the remaining gap, per call rather than per delta: x moving
			// from 0 toward 100 goes to 8.5, then about 16.3.
			lerp.lerp(lerpTarget, 0.085F);
			lerpZoom.lerp(lerpZoomTarget, 0.085F);
			cam.position.x = lerp.x;
			cam.position.y = lerp.y;
			cam.zoom = lerpZoom.x;
		}
		
		limits();
		cam.update();
	}
}
