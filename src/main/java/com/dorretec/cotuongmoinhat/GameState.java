package com.dorretec.cotuongmoinhat;

/**
 * Puzzle state: the selected puzzle, each puzzle's starting FEN, and 1 for each solved puzzle.
 * MainActivity fills it from the shipped puzzles and the saved marks at start.
 */
public final class GameState {
	public static int selectedLevel = 0;
	public static String[] boards = new String[0];
	public static byte[] solved = new byte[0];
}
