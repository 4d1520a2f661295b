/*
 * Holds the game view's labels and messages as static strings. Each starts as the placeholder
 * "load", and loadStrings replaces all fifteen from the app's string resources, so it must run
 * with a context before anything draws them. MainActivity calls it in onCreate, right after
 * StringResources.loadStrings.
 */
package com.dorretec.cotuongmoinhat;

import android.content.Context;

/**
 * Labels and messages the game view draws, held in static fields like StringResources and filled
 * by loadStrings at start.
 */
public final class Texts {
	/**
	 * Any read before loadStrings returns this placeholder.
	 */
	public static String statusLabel = "load";
	public static String levelLabel = "load";
	public static String undoLabel = "load";
	public static String newGameLabel = "load";
	public static String puzzleLabel = "load";
	public static String soundOnLabel = "load";
	public static String soundOffLabel = "load";
	public static String winText = "load";
	public static String loseText = "load";
	public static String yourMoveText = "load";
	public static String otherMoveText = "load";
	public static String waitText = "load";
	public static String tooLongText = "load";
	public static String solvedText = "load";
	public static String perpetualText = "load";

	/**
	 * Reads each resource through the given context; calling it again reloads the values for that
	 * context.
	 */
	public static void loadStrings(Context context) {
		statusLabel = context.getString(R.string.text_status);
		levelLabel = context.getString(R.string.text_level);
		undoLabel = context.getString(R.string.text_undo);
		newGameLabel = context.getString(R.string.text_new);
		puzzleLabel = context.getString(R.string.text_puzzle);
		soundOnLabel = context.getString(R.string.text_sound_on);
		soundOffLabel = context.getString(R.string.text_sound_off);
		winText = context.getString(R.string.text_win);
		loseText = context.getString(R.string.text_lose);
		yourMoveText = context.getString(R.string.text_your_move);
		otherMoveText = context.getString(R.string.text_other_move);
		waitText = context.getString(R.string.text_wait);
		tooLongText = context.getString(R.string.text_too_long);
		solvedText = context.getString(R.string.text_solved);
		perpetualText = context.getString(R.string.text_perpetual);
	}
}
