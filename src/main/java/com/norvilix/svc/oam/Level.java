/*
 * Four severities whose values 0 to 3 match their ordinals; fromValue throws
 * IllegalArgumentException for any other value, including null.
 */
package com.norvilix.svc.oam;

public enum Level {
	NOR(0), MIN(1), MAJ(2), CRI(3);

	private final Integer value;

	Level(Integer value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}

	public static Level fromValue(Integer v) {
		for (Level level : Level.values()) {
			if (level.value.equals(v)) {
				return level;
			}
		}
		throw new IllegalArgumentException("Invalid level = " + v);
	}
}
