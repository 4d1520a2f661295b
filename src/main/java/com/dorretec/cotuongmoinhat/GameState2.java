/*
 * Process-wide static game state shared by the view, handler, AI controller and loader threads,
 * with no synchronization.
 */
package com.dorretec.cotuongmoinhat;

import android.util.SparseArray;

public final class GameState2 {
	public static int pieceCount = 1;
	/**
	 * Saved-game bytes read by GameLoadThread, where entry i sits at offsets 8+3i to 10+3i.
	 */
	static byte[] boardData = new byte[818];
	public static boolean isLoaded = false;
	public static long startTime;
	public static long elapsedTime;
	public static boolean autoReplay = false;
	public static byte[] moveData = new byte[10];
	public static int selectedIndex = 0;
	public static boolean playerTurn = true;
	/**
	 * Levels 1 and 2 also serve as the AI search depth; higher levels search with depth 0.
	 */
	public static int aiLevel = 1;
	public static int gameMode;
	public static String currentFen;
	public static boolean musicOn;
	public static String lastFen;
	public static int messageType;
	public static boolean showHint = false;
	public static byte[] stateBuffer = new byte[5];

	/**
	 * Sets mode 1 and gives the turn back to the player.
	 */
	public static void resetTurn() {
		gameMode = 1;
		playerTurn = true;
	}

	public static SparseArray cache = new SparseArray();
}
