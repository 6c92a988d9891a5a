package mdesl.swipe;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the swipe input handler of the swipe-trail code that games/SliceFruit.java uses
 * and no package registry serves. It keeps the last points of the touch being dragged, in screen
 * coordinates as the input gives them; mdesl.swipe.mesh.SwipeTriStrip draws the trail along
 * them.
 */
public class SwipeHandler extends InputAdapter {
	/** Distance the touch must move from where it went down before points are kept. */
	public int initialDistance;
	/** Smallest distance between two kept points. */
	public int minDistance;

	int max;
	Array<Vector2> points = new Array<Vector2>();
	Vector2 down = new Vector2();
	boolean started;

	/** Keeps at most max points; the oldest go first. */
	public SwipeHandler(int max) {
		this.max = max;
	}

	/** The kept points, oldest first. */
	public Array<Vector2> path() {
		return points;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (pointer != 0) return false;
		points.clear();
		started = false;
		down.set(screenX, screenY);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer != 0) return false;
		if (!started) {
			if (down.dst(screenX, screenY) < initialDistance) return true;
			started = true;
			add(down.x, down.y);
		}
		Vector2 last = points.peek();
		if (last.dst(screenX, screenY) >= minDistance) add(screenX, screenY);
		return true;
	}

	void add(float x, float y) {
		points.add(new Vector2(x, y));
		if (points.size > max) points.removeIndex(0);
	}
}
