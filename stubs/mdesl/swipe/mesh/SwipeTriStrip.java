package mdesl.swipe.mesh;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the swipe-trail mesh of the swipe-trail code that games/SliceFruit.java uses and
 * no package registry serves. It draws a triangle strip along the points kept by
 * mdesl.swipe.SwipeHandler, as wide as thickness at the newest point and narrowing to nothing at
 * the oldest, tinted by color and textured with whatever texture is bound to unit 0 (across the
 * strip v runs from 0 to 1).
 */
public class SwipeTriStrip {
	static final int MAX_POINTS = 100;

	/** Tint of the strip; its alpha fades the trail. */
	public Color color = new Color(Color.WHITE);
	/** Width of the strip at its newest point, in the camera's units. */
	public float thickness;

	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(MAX_POINTS * 2, false, true, 1);
	Array<Vector2> input = new Array<Vector2>();
	Vector3[] points = new Vector3[MAX_POINTS];

	public SwipeTriStrip() {
		for (int i = 0; i < MAX_POINTS; i++) points[i] = new Vector3();
	}

	/** The screen points to lay the strip along, oldest first. */
	public void update(Array<Vector2> input) {
		this.input = input;
	}

	/** Builds the strip in the camera's space and draws it. */
	public void draw(Camera cam) {
		int count = Math.min(input.size, MAX_POINTS);
		if (count < 2) return;
		int first = input.size - count;
		for (int i = 0; i < count; i++) {
			Vector2 p = input.get(first + i);
			cam.unproject(points[i].set(p.x, p.y, 0));
		}
		renderer.begin(cam.combined, GL20.GL_TRIANGLE_STRIP);
		for (int i = 0; i < count; i++) {
			// The strip turns with the line through the neighbouring points.
			Vector3 prev = points[Math.max(i - 1, 0)], next = points[Math.min(i + 1, count - 1)];
			float dx = next.x - prev.x, dy = next.y - prev.y;
			float len = (float)Math.sqrt(dx * dx + dy * dy);
			if (len == 0) len = 1;
			float half = thickness / 2 * i / (count - 1);
			float nx = -dy / len * half, ny = dx / len * half;
			float u = i / (float)(count - 1);
			renderer.color(color);
			renderer.texCoord(u, 0);
			renderer.vertex(points[i].x + nx, points[i].y + ny, 0);
			renderer.color(color);
			renderer.texCoord(u, 1);
			renderer.vertex(points[i].x - nx, points[i].y - ny, 0);
		}
		renderer.end();
	}
}
