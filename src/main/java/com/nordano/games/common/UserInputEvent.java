package com.nordano.games.common;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A pooled input event: the UI thread takes one from the pool, fills it from a MotionEvent and
 * queues it to the game thread, which reads it and hands it back with returnToPool.
 */
public class UserInputEvent {

	/**
	 * These codes go into eventType and action, and the game thread compares against the same
	 * numbers, so changing one changes what the readers see.
	 */
	private static final int	EVENT_TYPE_TOUCH	= 2;
	private static final int	ACTION_TOUCH_DOWN	= 3;
	private static final int	ACTION_TOUCH_MOVE	= 4;
	private static final int	ACTION_TOUCH_UP		= 5;

	/**
	 * 1 = key, 2 = touch.
	 */
	public int eventType;

	/**
	 * Touch: 3 = down, 4 = move, 5 = up (a cancelled gesture counts as up).
	 */
	public int action;

	/**
	 * Touch point in screen pixels.
	 */
	public int x, y;

	/**
	 * Event time in ms, in the SystemClock.uptimeMillis base.
	 */
	public long time;

	private ArrayBlockingQueue<UserInputEvent> pool;

	public UserInputEvent(ArrayBlockingQueue<UserInputEvent> pool) {
		this.pool = pool;
	}

	public void initFromEvent(MotionEvent e) {
		eventType = EVENT_TYPE_TOUCH;
		// getActionMasked strips the pointer index, so a second finger's ACTION_POINTER_DOWN or
		// ACTION_POINTER_UP falls to default and counts as a move.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			action = ACTION_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			action = ACTION_TOUCH_UP;
			break;
		default:
			action = ACTION_TOUCH_MOVE;
			break;
		}
		// The cast truncates toward zero and drops the sub-pixel part of the touch point.
		x = (int) e.getX();
		y = (int) e.getY();
		time = e.getEventTime();
	}

	/**
	 * A batched sample older than the event itself: always a move.
	 */
	public void initFromEventHistory(MotionEvent e, int historyIndex) {
		eventType = EVENT_TYPE_TOUCH;
		action = ACTION_TOUCH_MOVE;
		x = (int) e.getHistoricalX(historyIndex);
		y = (int) e.getHistoricalY(historyIndex);
		time = e.getHistoricalEventTime(historyIndex);
	}

	public void returnToPool() {
		// offer does not block: when the pool queue is full, this event is not kept and is left to
		// the garbage collector.
		pool.offer(this);
	}
}
