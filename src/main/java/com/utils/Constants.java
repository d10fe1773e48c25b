package com.utils;

public class Constants {

	/** Counts the reader's prev, next and rhyme list taps, for the interstitial. */
	public static int CLICKED = 0;
}
