/*
 * Drives AiController directly on FEN positions, with no view for the rule checks and a real
 * GameView for the search. It checks legal and illegal moves, check and mate, the rule against
 * facing generals, the turning of a black-to-move position, repetition scores, and that a reset
 * drops the result of a running search.
 */
package com.dorretec.cotuongmoinhat;

import static org.junit.Assert.*;

import com.dorretec.cotuongmoinhat.data.BoardCoords;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The engine as the game view drives it, through AiController. */
public class AiControllerTest extends GameTestSupport {

	/**
	 * Takes columns 3..11 and rows 3..12 as in BoardCoords; for example, (4,10) to (7,10) is 164 +
	 * 167*256 = 42916.
	 */
	private static int move(int fromCol, int fromRow, int toCol, int toRow) {
		return BoardCoords.moveCode(BoardCoords.indexOf(fromCol, fromRow), BoardCoords.indexOf(toCol, toRow));
	}

	@Test
	public void openingTakesALegalMoveAndRefusesAnIllegalOne() {
		AiController game = new AiController(null, null, MainActivity.START_FEN);
		// The corner chariot's path upward is blocked by its own soldier on row 9, and square
		// (4,5) holds a black cannon while red is to move.
		assertFalse(game.isMoveLegal(move(3, 12, 3, 8)));
		assertFalse(game.isMoveLegal(move(4, 5, 7, 5)));
		assertTrue(game.isValidMove(move(4, 10, 7, 10)));
		assertEquals(2, game.getMoveNumber());
		assertEquals("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/4C2C1/9/RNBAKABNR b", game.getFen());
	}

	@Test
	public void checkWithNoEscapeIsGameOver() {
		AiController game = new AiController(null, null, "4k4/9/4N4/9/1C7/9/9/r8/9/3K5 w");
		assertFalse(game.isGameOver());
		// 30580 is square 116 to square 119: the cannon on row 7 slides to column 7, with the
		// horse between it and the black general.
		assertTrue(game.isValidMove(30580));
		assertTrue(game.isInCheck());
		assertTrue(game.isGameOver());
	}

	@Test
	public void moveThatLeavesTheGeneralsFacingIsRefused() {
		AiController game = new AiController(null, null, "4k4/9/9/9/9/9/9/9/4R4/4K4 w");
		int aside = move(7, 11, 6, 11);
		assertTrue(game.isMoveLegal(aside));
		// Moving sideways is a legal rook move on its own, but it leaves the two generals facing
		// on column 7, so applyMove refuses it; stepping up the same column keeps them apart.
		assertFalse(game.applyMove(aside));
		assertTrue(game.applyMove(move(7, 11, 7, 9)));
	}

	@Test
	public void blackToMoveIsTurnedSoTheMoverPlaysUp() {
		AiController game = new AiController(null, null, "3k5/9/9/9/9/9/9/9/4R4/4K4 b");
		// The board is turned and the colours swapped, so the black general now appears as an
		// uppercase K on file 5 and the side to move becomes w.
		assertEquals("4k4/4r4/9/9/9/9/9/9/9/5K3 w", game.getFen());
	}

	@Test
	public void perpetualCheckIsFiveAndPlainRepetitionIsNot() {
		AiController game = new AiController(null, null, "3k5/9/8R/9/9/9/9/9/9/5K3 w");
		int[] checks = { move(11, 5, 11, 3), move(6, 3, 6, 4), move(11, 3, 11, 4), move(6, 4, 6, 3) };
		assertTrue(game.applyMove(checks[0]));
		// The rook checks along rows 3 and 4 while the general steps between them, nine moves in
		// all; every fourth rook move returns to row 3.
		for (int i = 1; i < 9; i++)
			assertTrue(game.applyMove(i % 4 == 0 ? move(11, 4, 11, 3) : checks[i % 4]));
		assertEquals(5, game.evaluate(3));

		AiController shuffle = new AiController(null, null, MainActivity.START_FEN);
		int[] horses = { move(4, 12, 5, 10), move(4, 3, 5, 5), move(5, 10, 4, 12), move(5, 5, 4, 3) };
		for (int i = 0; i < 8; i++)
			assertTrue(shuffle.applyMove(horses[i % 4]));
		// Eight horse moves bring both sides back to the opening without any check, which scores
		// 1.
		assertEquals(1, shuffle.evaluate(3));
	}

	@Test
	public void searchFindsTheMateInOne() throws Exception {
		GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
		AiController game = new AiController(view, view.handler, "4k4/9/4N4/9/1C7/9/9/r8/9/3K5 w");
		GameState2.aiLevel = 2;
		GameState2.gameMode = 1;
		game.startThinking();
		// Polls for up to about four seconds (200 waits of 20 ms).
		for (int i = 0; i < 200 && view.aiMove == 0; i++)
			Thread.sleep(20);
		assertEquals(30580, view.aiMove);
	}

	@Test
	public void resetDuringASearchDropsItsMove() throws Exception {
		GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
		AiController game = new AiController(view, view.handler, MainActivity.START_FEN);
		GameState2.aiLevel = 10;
		GameState2.gameMode = 1;
		game.startThinking();
		Thread.sleep(10);
		// The reset lands 10 ms into a level-10 search; half a second later, no message 3 may be
		// queued.
		game.reset(view, view.handler, MainActivity.START_FEN);
		Thread.sleep(500);
		assertFalse(view.handler.hasMessages(3));
	}
}
