package com.dorretec.cotuongmoinhat.data;

/**
 * Board squares are row*16+col, with the board at columns 3..11 and rows 3..12; row 3 is the first
 * FEN rank. A move code is from + to*256, the engine's own, and fits the decimal 3-byte save format.
 */
public final class BoardCoords {

	public static int indexOf(int col, int row) {
		return row * 16 + col;
	}

	public static int col(int square) {
		return square % 16 - 3;
	}

	public static int row(int square) {
		return square / 16 - 3;
	}

	/**
	 * The same square seen from the other side of the board.
	 */
	public static int mirror(int square) {
		return 254 - square;
	}

	public static int moveCode(int from, int to) {
		return from + to * 256;
	}

	public static int fromSquare(int move) {
		return move & 255;
	}

	public static int toSquare(int move) {
		return move >> 8;
	}
}
