/*
 * Plays puzzles and solution playback through the menus and the status button. Solving a puzzle
 * marks it, waits out the ad dialog and then offers the next puzzle, and solving the last open
 * puzzle reports that all are done. It also checks that playback advances its step label and that
 * a locked solution offers a video.
 */
package com.dorretec.cotuongmoinhat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PuzzleTest extends GameTestSupport {

	@Test
	public void solvedPuzzleIsMarkedThenAfterTheWaitOffersTheNextOne() throws Exception {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(3);
		// Confirming the puzzles question starts mode 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> GameState2.gameMode == 3 && activity.gameView.boardReady);
		tapButton(activity.gameView, "statusButton");
		// Item 1 selects the second puzzle, index 1; the test waits until its FEN is on the board
		// and input is open.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle(() -> !activity.gameView.inputLocked && GameState.boards[1].equals(GameView.game.getFen()));

		// A single move solves puzzle index 1.
		move(activity.gameView, 3, 3, 5, 4);
		settle(() -> GameState.solved[1] == 1);
		assertTrue(GameView.game.isGameOver());
		settle(() -> activity.gameView.messageBubble.isVisible());
		tapButton(activity.gameView, "statusButton");
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The status list now marks the solved puzzle with the reset label and leaves the first
		// one unmarked.
		assertTrue(items[1].toString().endsWith(activity.getString(R.string.lbl_reset)));
		assertFalse(items[0].toString().endsWith(activity.getString(R.string.lbl_reset)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		settle(() -> activity.waitDialog.isShowing());
		// No ad loads, so after the three-second timeout the wait closes and the side hint shows.
		idle(3100);
		assertFalse(activity.waitDialog.isShowing());
		assertEquals(StringResources.redHintText,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The confirm prompt can sit under other dialogs, so it is searched for among all shown
		// dialogs.
		AlertDialog prompt = shownDialogSaying(activity.getString(R.string.lbl_confirm_auto));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> activity.gameView.boardReady && GameState.boards[2].equals(GameView.game.getFen()));
		Field label = LabeledButton.class.getDeclaredField("label");
		label.setAccessible(true);
		// The status button now names the third puzzle.
		assertEquals(Texts.puzzleLabel + " 3", label.get(button(activity.gameView, "statusButton")));
	}

	@Test
	public void solvingTheLastUnsolvedPuzzleSaysEveryPuzzleIsSolved() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> activity.gameView.boardReady && !activity.gameView.inputLocked && GameState.boards[0].equals(GameView.game.getFen()));
		// Every puzzle but the first is marked solved before the first is played, so solving it
		// leaves none open.
		Arrays.fill(GameState.solved, (byte) 1);
		GameState.solved[0] = 0;
		move(activity.gameView, 4, 7, 7, 7);
		settle(() -> shownDialogSaying(activity.getString(R.string.lbl_nomore_hint)) != null);
	}

	private static AlertDialog shownDialogSaying(String message) {
		// Looks through every shown dialog, not just the latest, and matches only one still
		// showing with exactly this message.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				return (AlertDialog) dialog;
		return null;
	}

	@Test
	public void solutionPlaybackAdvancesItsLabel() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(4);
		assertEquals(5, GameState2.gameMode);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(() -> activity.gameView.boardReady && GameState.boards[0].equals(GameView.game.getFen()));
		TextView label = activity.findViewById(R.id.progress);
		// Puzzle 1's solution has one move, so the label starts at 0/1.
		settle(() -> "P1: 0/1".equals(label.getText().toString()));
		activity.findViewById(R.id.play).performClick();
		settle(() -> "P1: 1/1".equals(label.getText().toString()));
		// Playback ends with the game over and hintPending false again.
		settle(() -> GameView.game.isGameOver() && !activity.hintPending);
	}

	@Test
	public void lockedSolutionShowsTheLockDialogAndOffersAVideo() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(4);
		// Item 2 is the third puzzle, which is locked because the second puzzle is not solved.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.lbl_locked, 2), shadowOf(locked).getMessage().toString());
		locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// The positive button's download request ends in the error toast in the test environment.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video download error"));
	}
}
