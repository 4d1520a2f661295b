/*
 * Handles the game screen's message codes, driving the AI turn cycle between GameView and the
 * shared AiController in GameView.game. Message 4 finishes board setup and, outside modes 2, 4 and
 * 5, schedules message 1 when side 20 is to move. Message 1 shows the thinking text and starts a
 * search, and AiController posts message 3 with the result, which is applied to the board.
 * Messages 1, 5 and 7 re-post themselves while the view animates or the engine is busy. Message 5
 * shows a fading result text, 6 undoes and 8 restarts.
 */
package com.dorretec.cotuongmoinhat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorretec.cotuongmoinhat.data.BoardCoords;

final class GameHandler implements Handler.Callback {
	private GameView gameView;

	GameHandler(GameView gameView) {
		this.gameView = gameView;
	}

	public final boolean handleMessage(Message msg) {
		// Set only for message type 7, which draws the text upside down.
		boolean flipped = false;
		
		// Waits in 50 ms steps until no search runs, then pushes the engine's position string into
		// the view.
		if(msg.what == 7) {
			if(GameView.game != null) {
				if(GameView.game.isReady()) {
					GameView.applyPosition(gameView, GameView.game.getFen());
				} else {
					gameView.handler.sendEmptyMessageDelayed(7, 50L);
				}
			}
		} else if(msg.what == 1) {
			if(GameState2.gameMode != 5) {
				if(gameView.animating) {
					gameView.handler.sendEmptyMessageDelayed(1, 200L);
				} else if(GameView.game.isReady() && GameView.game.sideToMove() == 20) {
					if(gameView.messageBubble == null) {
						gameView.messageBubble = new FadeText(gameView, StringResources.thinkingText, GameView.boardLeft + GameView.boardWidth / 2, GameView.boardTop + GameView.boardHeight / 2, GameView.boardWidth, (int)GameView.cellHeight / 2, android.graphics.Color.GRAY, false);
					} else {
						gameView.messageBubble.setFlipped(false);
						gameView.messageBubble.setText(StringResources.thinkingText, android.graphics.Color.GRAY);
					}
					gameView.messageBubble.show();
					gameView.aiPending = true;
					// aiPending and the thinking text are set even when the game is over, where no
					// search starts.
					if(!GameView.game.isGameOver()) {
						GameView.game.startThinking();
					}
				}
			}
		} else if(msg.what == 4) {
			if(GameState2.autoReplay) {
				gameView.toggleSide();
			}
			gameView.inputLocked = false;
			GameView.setSelection(gameView, 1);
			
			boolean gameOver = GameView.game.isGameOver();
			// aiPending is false in modes 2 and 4, when side 20 is not to move, or once the game
			// is over.
			if(GameState2.gameMode == 2 || GameState2.gameMode == 4 || GameView.game.sideToMove() != 20) {
				gameView.aiPending = false;
			} else {
				gameView.aiPending = true;
			}
			
			if(gameOver) {
				gameView.aiPending = false;
			}
			gameView.animating = false;
			gameView.boardReady = true;
			MainActivity.hideLoading();
			
			// getMoveNumber adds 1 to the engine's count, so an engine count of 1 or more enables
			// undo.
			if(GameView.game.getMoveNumber() >= 2) {
				GameView.undoEnabled = true;
			} else {
				GameView.undoEnabled = false;
			}
			GameView.showResult(gameView, gameOver);
			
			if(gameView.undoButton != null) {
				gameView.refreshButtons(gameView.undoButton.getId());
			}
			// Mode 5 can set aiPending above, but only this test schedules a search, and it
			// excludes mode 5.
			if(!gameOver && GameState2.gameMode != 2 && GameState2.gameMode != 4 && GameState2.gameMode != 5 && GameView.game.sideToMove() == 20) {
				gameView.handler.sendEmptyMessageDelayed(1, 1500L);
			}
			SoundManager.play("rematch");
			if(gameView.moveListener != null) {
				gameView.moveListener.onMenuOpened();
			}
		} else if(msg.what == 3) {
			if(MainActivity.progressText != null) {
				MainActivity.progressText.setVisibility(View.GONE);
			}
			if(gameView.messageBubble != null) {
				gameView.messageBubble.hide();
			}
			// AiController.run stored the search result through setAiMove. Squares are
			// mirrored when playerTurn is false.
			int fromIndex = BoardCoords.fromSquare(gameView.aiMove);
			int toIndex = BoardCoords.toSquare(gameView.aiMove);
			if(!GameState2.playerTurn) {
				fromIndex = BoardCoords.mirror(fromIndex);
				toIndex = BoardCoords.mirror(toIndex);
			}
			gameView.applyMove(fromIndex, toIndex, true);
			gameView.aiPending = false;
		} else if(msg.what == 6) {
			gameView.undo();
		} else if(msg.what == 8) {
			gameView.moveListener.onRestart();
			if(gameView.messageBubble != null) {
				gameView.messageBubble.hide();
			}
			GameView.showResult(gameView, true);
		} else if(msg.what == 5) {
			// A result text waits in 50 ms steps for the move animation to finish.
			if(gameView.animating) {
				gameView.handler.sendEmptyMessageDelayed(5, 50L);
			} else {
				String text = StringResources.resultText;
				// Green with showHint and red otherwise; type 7 swaps the colors and flips the
				// text.
				int color = GameState2.showHint ? android.graphics.Color.GREEN : android.graphics.Color.RED;
				
				switch(GameState2.messageType) {
					case 6:
						// Type 6 is shown only in modes 2 and 4; in other modes the message ends
						// here.
						if(GameState2.gameMode != 2 && GameState2.gameMode != 4) {
							return true;
						}
						color = GameState2.showHint ? android.graphics.Color.GREEN : android.graphics.Color.RED;
						text = StringResources.resultText;
						break;
					case 7:
						color = GameState2.showHint ? android.graphics.Color.RED : android.graphics.Color.GREEN;
						text = StringResources.resultText;
						flipped = true;
						break;
					case 8:
						// Types 8 and 9 show the result panel instead of a bubble; in mode 3, type
						// 8 also reports 11 to buttonListener.
						GameView.showResult(gameView, true);
						if(GameState2.gameMode == 3) {
							gameView.buttonListener.onResult(11);
						}
						return true;
					case 9:
						GameView.showResult(gameView, true);
						return true;
				}
				
				// One FadeText is created and then reused through reset for both thinking and
				// result texts.
				if(gameView.messageBubble == null) {
					gameView.messageBubble = new FadeText(gameView, text, GameView.boardLeft + GameView.boardWidth / 2, GameView.boardTop + GameView.boardHeight / 2, GameView.boardWidth, (int)GameView.cellHeight / 2, color, flipped);
				} else {
					gameView.messageBubble.reset(gameView, text, GameView.boardLeft + GameView.boardWidth / 2, GameView.boardTop + GameView.boardHeight / 2, GameView.boardWidth, (int)GameView.cellHeight / 2, color, flipped);
				}
				// With 2000 ms the text stays opaque for 1 s and fades over the next second.
				gameView.messageBubble.startFade(2000);
			}
		}
		return true;
	}
}
