package com.briladex.mypet.utils;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.mypet.Game;
import com.briladex.mypet.interfaces.SpineListener;

/**
 * A skeleton with its animation state on track 0. It is active while an animation plays; a
 * non-looping animation with nothing queued after it ends the activity when it completes. The
 * skeleton's events are handed to the listener by name.
 */
public class SpineObject extends BaseClass {
	private final Skeleton skel;
	private final AnimationState state;
	private SpineListener listener;
	private float size = 1;
	private boolean flipX;

	public SpineObject(Game game, SkeletonData data) {
		this(game, data, 0, 0, null, 0, null);
	}

	public SpineObject(Game game, SkeletonData data, String animation, float mix, String skin) {
		this(game, data, 0, 0, animation, mix, skin);
	}

	/**
	 * mix is the crossfade in seconds between two animations; a null animation or skin is not set.
	 */
	public SpineObject(Game game, SkeletonData data, float x, float y, String animation, float mix, String skin) {
		super(game);
		skel = new Skeleton(data);
		AnimationStateData stateData = new AnimationStateData(data);
		stateData.setDefaultMix(mix);
		state = new AnimationState(stateData);
		state.addListener(new AnimationStateAdapter() {
			@Override
			public void event(TrackEntry entry, Event event) {
				if (listener != null)
					listener.onEvent(event.getData().getName());
			}
		});
		if (skin != null)
			setSkin(skin);
		setPosition(x, y);
		if (animation != null)
			setAnimation(animation, true);
	}

	public boolean active() {
		return state.getCurrent(0) != null;
	}

	public void addAnimation(String name, boolean loop) {
		end(state.addAnimation(0, name, loop, 0));
	}

	public boolean animationActive(String name) {
		TrackEntry entry = state.getCurrent(0);
		return entry != null && entry.getAnimation().getName().equals(name);
	}

	public void clearAnimations() {
		state.clearTracks();
	}

	public void draw(float delta) {
		skel.setScale(flipX ? -size : size, size);
		state.update(delta);
		state.apply(skel);
		skel.updateWorldTransform();
		game.renderer.draw(spriteBatch, skel);
	}

	/**
	 * A non-looping entry is cleared once it has played, unless another one is queued after it.
	 */
	private void end(TrackEntry entry) {
		if (!entry.getLoop())
			entry.setTrackEnd(entry.getAnimationEnd());
	}

	public float getAnimationDuration(String name) {
		return skel.getData().findAnimation(name).getDuration();
	}

	public float getRotation(String bone) {
		return skel.findBone(bone).getRotation();
	}

	public float getSize() {
		return size;
	}

	public Skeleton getSkel() {
		return skel;
	}

	public float getX() {
		return skel.getX();
	}

	public float getY() {
		return skel.getY();
	}

	/**
	 * True once the current animation has played through at least once, or when none plays.
	 */
	public boolean isComplete() {
		TrackEntry entry = state.getCurrent(0);
		return entry == null || entry.isComplete();
	}

	/**
	 * An animation that is already playing goes on; clearAnimations first to restart it.
	 */
	public void setAnimation(String name, boolean loop) {
		if (!animationActive(name))
			end(state.setAnimation(0, name, loop));
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setListener(SpineListener listener) {
		this.listener = listener;
	}

	public void setPosition(float x, float y) {
		skel.setPosition(x, y);
	}

	/**
	 * Turns the whole skeleton around its root bone.
	 */
	public void setRotation(float degrees) {
		skel.getRootBone().setRotation(degrees);
	}

	public void setRotation(float degrees, String bone) {
		skel.findBone(bone).setRotation(degrees);
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setSkin(String skin) {
		skel.setSkin(skin);
	}

	public void setX(float x) {
		skel.setX(x);
	}
}
