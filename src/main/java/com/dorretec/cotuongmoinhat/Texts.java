package com.dorretec.cotuongmoinhat;

import android.content.Context;

/**
 * Labels and messages the game view draws, held in static fields like StringResources and filled
 * by loadStrings at start.
 */
public final class Texts {
	public static String resourceString1 = "load";
	public static String resourceString2 = "load";
	public static String resourceString3 = "load";
	public static String resourceString4 = "load";
	public static String resourceString5 = "load";
	public static String resourceString6 = "load";
	public static String resourceString7 = "load";
	public static String resourceString8 = "load";
	public static String resourceString9 = "load";
	public static String resourceString10 = "load";
	public static String resourceString11 = "load";
	public static String resourceString12 = "load";
	public static String resourceString14 = "load";
	public static String resourceString15 = "load";
	public static String resourceString18 = "load";

	public static void loadStrings(Context context) {
		resourceString1 = context.getString(R.string.text_status);
		resourceString2 = context.getString(R.string.text_level);
		resourceString3 = context.getString(R.string.text_undo);
		resourceString4 = context.getString(R.string.text_new);
		resourceString5 = context.getString(R.string.text_puzzle);
		resourceString6 = context.getString(R.string.text_sound_on);
		resourceString7 = context.getString(R.string.text_sound_off);
		resourceString8 = context.getString(R.string.text_win);
		resourceString9 = context.getString(R.string.text_lose);
		resourceString10 = context.getString(R.string.text_your_move);
		resourceString11 = context.getString(R.string.text_other_move);
		resourceString12 = context.getString(R.string.text_wait);
		resourceString14 = context.getString(R.string.text_too_long);
		resourceString15 = context.getString(R.string.text_solved);
		resourceString18 = context.getString(R.string.text_perpetual);
	}
}
