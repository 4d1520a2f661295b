/*
 * Background loader that checks every 200 ms until view.paused is true, then rebuilds the game
 * from GameState2.boardData in one pass and ends. It lays out the board and buttons, stores the
 * engine's position string as lastPosition, and posts message 4 so GameHandler finishes setup.
 */
package com.dorretec.cotuongmoinhat;

final class GameLoadThread extends Thread {
	private GameView view;

	GameLoadThread(GameView view) {
		this.view = view;
	}

	public final void run() {
		if(!Thread.interrupted()) {
			try {
				while(true) {
					if(view.paused) {
						boolean loaded = GameView.loadState(GameState2.boardData);
						GameView.prepareGame(view);
						
						// Replay the saved moves; a fresh board is set up if any move is rejected
						boolean valid = false;
						if(loaded) {
							valid = true;
							// Entries 1 to pieceCount-1 are replayed; the 254 cap keeps the
							// highest read offset at 10 + 253*3 = 769, inside the 818-byte buffer.
							for(int i = 1; i < GameState2.pieceCount; i++) {
								if(i >= 254) {
									break;
								}
								// Three bytes combine as decimal digits: bytes 3, 4 and 5 give
								// 3*1000 + 4*100 + 5 = 3405.
								int moveRaw = GameState2.boardData[8 + i * 3] * 1000 
										+ GameState2.boardData[9 + i * 3] * 100 
										+ GameState2.boardData[10 + i * 3];
								if(!GameView.game.isMoveLegal(moveRaw) || !GameView.game.applyMove(moveRaw)) {
									valid = false;
									break;
								}
							}
						}
						
						if(!loaded || (loaded && !valid)) {
							GameView.clearBoardState(view);
						}
						
						view.layoutBoard();
						GameView.applyPosition(view, GameView.game.getFen());
						view.lastPosition = GameView.game.getFen();
						
						view.layoutButtons();
						// Posted only after layout and position are set, so message 4 sees a built
						// board.
						view.handler.sendEmptyMessageDelayed(4, 200L);
						sleep(50L);
						break;
					}
					sleep(200L);
				}
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
