package com.data;

import java.io.Serializable;

/**
 * One rhyme from the bundled JSON file. It travels to ReadActivity in an Intent, so it is
 * Serializable.
 */
public class Rhyme implements Serializable {

	private String rhymeName;
	private String rhyme;
	private String largeImage;
	private String writer;
	private boolean animated;

	public Rhyme(String rhymeName, String rhyme, String largeImage,
			String writer) {
		this.rhymeName = rhymeName;
		this.rhyme = rhyme;
		this.largeImage = largeImage;
		this.writer = writer;
	}

	public String getRhymeName() {
		return rhymeName;
	}

	public String getRhyme() {
		return rhyme;
	}

	public String getWriter() {
		return writer;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
}
