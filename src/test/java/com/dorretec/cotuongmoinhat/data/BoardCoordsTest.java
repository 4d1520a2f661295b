/*
 * Tests BoardCoords: mirror() must send each of two sample squares to its counterpart, and every
 * from/to pair in 51..203 must survive packing into a move code, splitting into three decimal
 * bytes and reading back.
 */
package com.dorretec.cotuongmoinhat.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoardCoordsTest {

	@Test
	public void mirrorTurnsTheBoardAround() {
		assertEquals(BoardCoords.indexOf(11, 12), BoardCoords.mirror(BoardCoords.indexOf(3, 3)));
		assertEquals(BoardCoords.indexOf(7, 7), BoardCoords.mirror(BoardCoords.indexOf(7, 8)));
	}

	/** Every move between board squares survives the decimal 3-byte save format. */
	@Test
	public void everyMoveCodeRoundTripsThroughTheSaveBytes() {
		for (int from = 51; from <= 203; from++) {
			for (int to = 51; to <= 203; to++) {
				int move = BoardCoords.moveCode(from, to);
				// The bytes hold move / 1000, the hundreds digit and the last two digits, so move
				// / 1000 must stay within a signed byte's 127.
				byte[] saved = { (byte) (move / 1000), (byte) (move % 1000 / 100), (byte) (move % 100) };
				int read = saved[0] * 1000 + saved[1] * 100 + saved[2];
				assertEquals(from, BoardCoords.fromSquare(read));
				assertEquals(to, BoardCoords.toSquare(read));
			}
		}
	}
}
