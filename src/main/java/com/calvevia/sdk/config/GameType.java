/*
 * Game kinds with the integer codes that the config's gametype field uses: 1 for native and 2 for
 * HTML.
 */
package com.calvevia.sdk.config;

public enum GameType {
	TYPE_NATIVE(1), TYPE_HTML(2);
	
	private final int value;
	
	GameType(int value) {
		this.value = value;
	}
	
	public final int getValue() {
		return value;
	}
}
