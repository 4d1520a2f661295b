/*
 * Exercises the main screen end to end through GameTestSupport: start-up, touch moves and the
 * computer's reply, the view's buttons, two-player mode and the exit question. It also saves and
 * restores the game across a fresh start, with the static state reset by freshProcess.
 */
package com.dorretec.cotuongmoinhat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends GameTestSupport {

	/**
	 * The player's cannon move takes the count to 2 and the computer's reply to 3; the wait also
	 * needs the engine ready and no animation running.
	 */
	private static void playCannonAndWaitForTheReply(MainActivity activity) {
		move(activity.gameView, 4, 10, 7, 10);
		settle(() -> GameView.getMoveCount() == 3 && GameView.game.isReady() && !activity.gameView.animating);
	}

	@Test
	public void startShowsTheOpeningBoard() {
		MainActivity activity = start();
		assertTrue(activity.gameView.boardReady);
		// Once start has run the clock, the splash is gone and the red-side hint is the latest
		// alert.
		assertFalse(activity.splashDialog.isShowing());
		assertEquals(MainActivity.START_FEN, GameView.game.getFen());
		assertEquals(1, GameView.getMoveCount());
		assertEquals(StringResources.redHintText,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void touchMoveGetsAComputerReply() {
		MainActivity activity = start();
		playCannonAndWaitForTheReply(activity);
		String position = GameView.game.getFen();
		// Red is to move again and its cannon still stands where it went, while black's reply
		// changed one of the first five ranks.
		assertTrue(position, position.endsWith(" w") && position.contains("/4C2C1/"));
		assertFalse(position, position.startsWith("rnbakabnr/9/1c5c1/p1p1p1p1p/9/"));
	}

	@Test
	public void messageShownDuringAFadeStaysShown() throws Exception {
		FadeText bubble = start().gameView.messageBubble;
		// Calling show during a running fade must win over the fade.
		bubble.startFade(3000);
		Thread.sleep(100);
		bubble.show();
		Thread.sleep(200);
		assertTrue(bubble.isVisible());
	}

	@Test
	public void statusButtonChoosesTheComputerLevel() throws Exception {
		MainActivity activity = start();
		tapButton(activity.gameView, "statusButton");
		// Picks item 3 of the level list, then waits for byte 1 of the stored game to report level
		// 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		settle(() -> GameState2.boardData[1] == 3);
		assertEquals(3, GameState2.aiLevel);
	}

	@Test
	public void undoTakesBackTheMoveAndTheReply() throws Exception {
		MainActivity activity = start();
		playCannonAndWaitForTheReply(activity);
		tapButton(activity.gameView, "undoButton");
		// One undo takes back both the reply and the player's move, returning to count 1.
		settle(() -> GameView.getMoveCount() == 1);
		assertEquals(MainActivity.START_FEN, GameView.game.getFen());
	}

	@Test
	public void soundButtonTogglesAndIsSaved() throws Exception {
		MainActivity activity = start();
		boolean before = GameState2.musicOn;
		tapButton(activity.gameView, "soundButton");
		assertEquals(!before, GameState2.musicOn);
		// Byte 0 of moveData mirrors the sound flag, with 1 meaning on.
		assertEquals(before ? 0 : 1, GameState2.moveData[0]);
	}

	@Test
	public void newGameButtonAsksThenResets() throws Exception {
		MainActivity activity = start();
		playCannonAndWaitForTheReply(activity);
		tapButton(activity.gameView, "newGameButton");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// The reset happens only after the confirmation's positive button is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> GameView.getMoveCount() == 1);
		assertEquals(MainActivity.START_FEN, GameView.game.getFen());
	}

	@Test
	public void twoPlayersMoveInTurnWithoutTheComputer() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(2);
		settle(() -> activity.gameView.boardReady);
		assertEquals(2, GameState2.gameMode);
		move(activity.gameView, 4, 10, 7, 10);
		move(activity.gameView, 4, 5, 7, 5);
		// Three idle seconds with no extra move show that the computer stays out of mode 2.
		idle(3000);
		assertEquals(3, GameView.getMoveCount());
		// Black's cannon has moved on its third rank and red is to move.
		assertEquals("rnbakabnr/9/4c2c1/p1p1p1p1p/9/9/P1P1P1P1P/4C2C1/9/RNBAKABNR w", GameView.game.getFen());
	}

	@Test
	public void savedGameIsRestoredMoveForMove() {
		MainActivity activity = start();
		playCannonAndWaitForTheReply(activity);
		String position = GameView.game.getFen();
		// Pausing runs saveGameState; freshProcess then clears the statics as a new process would.
		controller.pause().stop().destroy();
		freshProcess();
		MainActivity restored = start();
		assertEquals(3, GameView.getMoveCount());
		assertEquals(position, GameView.game.getFen());
		assertTrue(restored.gameView.boardReady);
	}

	@Test
	public void backgroundAndSwappedColoursAreSavedAndRestored() {
		MainActivity activity = start();
		int background = GameState2.selectedIndex;
		shadowOf(activity).clickMenuItem(5);
		shadowOf(activity).clickMenuItem(6);
		assertTrue(GameState2.showHint);
		controller.pause().stop().destroy();
		freshProcess();
		// The two settings are cleared by hand, so only the saved bytes can bring them back.
		GameState2.showHint = false;
		GameState2.selectedIndex = 0;
		start();
		assertTrue(GameState2.showHint);
		assertEquals((background + 1) % MainActivity.ratingIcons.length, GameState2.selectedIndex);
	}

	@Test
	public void rejectedSavedMoveFallsBackToAFreshBoard() {
		MainActivity activity = start();
		playCannonAndWaitForTheReply(activity);
		// Overwrites three bytes of the stored game with values the test expects the restore to
		// reject.
		GameState2.boardData[11] = 0;
		GameState2.boardData[12] = 0;
		GameState2.boardData[13] = 51;
		// Saved by hand, so the altered bytes reach the preferences before the activity is
		// destroyed.
		activity.saveGameState();
		controller.destroy();
		freshProcess();
		start();
		// A rejected stored move leaves a fresh opening board at count 1.
		assertEquals(1, GameView.getMoveCount());
		assertEquals(MainActivity.START_FEN, GameView.game.getFen());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity activity = start();
		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StringResources.exitConfirmText, shadowOf(ask).getMessage().toString());
		// The question alone does not finish the activity; only its positive button does.
		assertFalse(activity.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(activity.isFinishing());
	}
}
