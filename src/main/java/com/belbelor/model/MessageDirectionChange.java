package com.belbelor.model;

/**
 * Direction of one chat message and its change code, kept parallel to the message list. changed
 * is 0 or 1 when the direction switches (the direction itself), 2 for a repeated 0 and 3 for a
 * repeated 1 (see tools.getFirstDirectionChange).
 */
public class MessageDirectionChange {
	private int direction;
	private int changed;

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getChanged() {
		return changed;
	}

	public void setChanged(int changed) {
		this.changed = changed;
	}
}
