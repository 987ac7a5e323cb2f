/*
 * Checks the rule layer directly: fight results for every rank pair, legal targets on a hand-built
 * board, layout parsing and its error messages, the bot's random setup, and how Scene.doMove
 * applies fights. Boards are built either with Brain.putPiece on an empty Board or by Scene from
 * four text rows per side. LAYOUT serves as a complete valid setup.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the jobs rest on: fights, legal moves, layout files and the bot's random setup.
 */
class RulesTest
{
	/**
	 * In this layout red's A4 square, the first character of the fourth row, holds a scout;
	 * scoutAttacksA7 uses it.
	 */
	static final String [] LAYOUT = { "VMGKKJJJPP", "PPLLLLSSSS", "IIIIIRRRRR", "RRROBBBBBB" };

	@Test
	void lowerIdBeatsHigherOnlySpyBeatsMarshalOnAttackAndMinerDefusesBombs()
	{
		for(int a=1; a<=10; a++)
			for(int d=1; d<=10; d++)
			{
				// Among ids 1..10 the lower id wins: 3 on 5 kills, 5 on 3 is suicide, and 4 on 4
				// kills both pieces.
				CatchResult expected = a == d ? CatchResult.BOTHDIE : a < d ? CatchResult.KILL : CatchResult.SUICIDE;
				// The single exception: id 10 attacking id 1 kills.
				if (a == 10 && d == 1)
					expected = CatchResult.KILL;
				assertEquals(expected, Rules.fight(PieceType.getTypeForId(a), PieceType.getTypeForId(d)), a + " on " + d);
				assertEquals(CatchResult.WIN, Rules.fight(PieceType.getTypeForId(a), PieceType.VLAG));
				// Every id takes the flag, but only id 8 survives attacking a bomb.
				assertEquals(a == 8 ? CatchResult.KILL : CatchResult.SUICIDE, Rules.fight(PieceType.getTypeForId(a), PieceType.BOM));
			}
		assertEquals(CatchResult.INVALID, Rules.fight(PieceType.BOM, PieceType.SPION));
		assertEquals(CatchResult.NONE, Rules.fight(PieceType.SPION, null));
	}

	static Set<String> targets(Board board, Piece piece)
	{
		Set<String> squares = new TreeSet<String>();
		for(Move move : Rules.getValidMoves(board, piece))
			squares.add("" + move.getTx() + move.getTy());
		return squares;
	}

	@Test
	void scoutsSlideUntilBlockedAndOthersStepOneSquare()
	{
		Board board = new Board();
		List<Piece> red = new ArrayList<Piece>();
		List<Piece> blue = new ArrayList<Piece>();
		Brain.putPiece(board, red, Color.RED, PieceType.VERKENNER, 4, 4);
		Brain.putPiece(board, red, Color.RED, PieceType.BOM, 4, 1);
		Brain.putPiece(board, blue, Color.BLUE, PieceType.VLAG, 4, 7);
		Brain.putPiece(board, red, Color.RED, PieceType.SERGEANT, 0, 0);
		Brain.putPiece(board, red, Color.RED, PieceType.BOM, 1, 0);

		// Lake at (3,4) and (6,4), own bomb at (4,1), enemy flag at (4,7) taken but not passed.
		assertEquals(Set.of("54", "43", "42", "45", "46", "47"), targets(board, red.get(0)));
		assertEquals(Set.of("01"), targets(board, red.get(2)));
		// The scout's six targets plus the sergeant's one make seven; the bombs add none.
		assertEquals(7, Rules.getValidMoves(board, Color.RED).size());
		// A side with no movable piece gets null rather than an empty list, and blue holds only a
		// flag.
		assertNull(Rules.getValidMoves(board, Color.BLUE));
	}

	@Test
	void layoutFilesAreReadFromEachSidesBackEdgeAndMistakesAreNamed(@TempDir Path dir) throws Exception
	{
		Scene scene = new Scene(Color.BLUE, "layout.txt");
		// For blue, the file's first row lands on the back edge y=9, so row 1's V is at (0,9) and
		// row 4's last B is at (9,6).
		assertEquals(PieceType.VLAG, scene.getBoard().getAt(0, 9).getType());
		assertEquals(PieceType.BOM, scene.getBoard().getAt(9, 6).getType());
		assertEquals(40, scene.getBlue().size());
		assertEquals(40, scene.getRed().size());

		String [][] mistakes = {
			{ "1: VMGKKJJJPX\n", "Line 1 column 10: 'X' is not known" },
			{ "1: VVGKKJJJPP\n", "Line 1 column 2: piece of type 'VLAG' is not available (used too many)" },
			{ String.join("\n", LAYOUT) + "\nBBBBBBBBBB\n", "Can only define 4 lines" },
			{ "1VMGKKJJJPP\n", ": missing space or '|' between row-number and row-data" },
		};
		for(String [] mistake : mistakes)
		{
			// Each case overwrites the same file before Scene reads it.
			Path file = Files.writeString(dir.resolve("layout.txt"), mistake[0]);
			Exception e = assertThrows(Exception.class, () -> new Scene(Color.RED, file.toString()));
			assertTrue(e.getMessage().endsWith(mistake[1]), e.getMessage());
		}
	}

	@Test
	void randomSetupFillsTheOwnFourRowsWithAllFortyPieces()
	{
		for(int run=0; run<50; run++)
			for(Color color : Color.values())
			{
				Board board = new Board();
				List<Piece> pieces = new ArrayList<Piece>();
				Brain.setupRandomBoard(board, pieces, color, false);

				List<PieceType> types = new ArrayList<PieceType>();
				for(int y=0; y<4; y++)
					for(int x=0; x<10; x++)
					{
						// Red's four rows are y 0..3; blue's are y 9..6, counted from its back
						// edge.
						Piece piece = board.getAt(x, color == Color.RED ? y : 9 - y);
						assertEquals(color, piece.getColor());
						types.add(piece.getType());
					}
				// Sorting both lists compares them as multisets, so each type must appear exactly
				// as often as the available list says.
				types.sort(null);
				List<PieceType> all = Rules.getListOfAvailablePieces();
				all.sort(null);
				assertEquals(all, types);
				assertEquals(40, pieces.size());
			}
	}

	/**
	 * Red's scout on A4 attacks blue's front piece on A7, whose first four rows are given.
	 */
	static Scene scoutAttacksA7(String... blue) throws Exception
	{
		Scene scene = new Scene(LAYOUT, blue);
		// Red's A4 is (0,3); the target (0,6) is blue's A7, reached across the two empty middle
		// rows.
		return scene.doMove(new PieceMove(scene.getBoard().getAt(0, 3), new Move(0, 6)));
	}

	@Test
	void fightsChangeTheBoardAndTakingTheFlagEndsTheGame() throws Exception
	{
		// Blue's A7 in LAYOUT is also a scout, so both pieces die and both squares end up empty.
		Board both = scoutAttacksA7(LAYOUT).getBoard();
		assertNull(both.getAt(0, 3));
		assertNull(both.getAt(0, 6));

		// Each blue variant swaps two letters of LAYOUT, so every type keeps its count and Scene
		// accepts it; here O stands on A7 and the scout wins.
		Scene kill = scoutAttacksA7("VMGKKJJJPP", "PPLLLLSSSS", "IIIIIRRRRR", "ORRRBBBBBB");
		assertNull(kill.getBoard().getAt(0, 3));
		assertEquals(Color.RED, kill.getBoard().getAt(0, 6).getColor());
		assertTrue(kill.getBoard().getAt(0, 6).isKnownByOpponent());
		assertFalse(kill.isFinished());

		// Here A7 holds S, so the scout dies and the sergeant stays, now revealed.
		Board suicide = scoutAttacksA7("VMGKKJJJPP", "PPLLLLRSSS", "IIIIIRRRRR", "SRROBBBBBB").getBoard();
		assertNull(suicide.getAt(0, 3));
		assertEquals(PieceType.SERGEANT, suicide.getAt(0, 6).getType());
		assertTrue(suicide.getAt(0, 6).isKnownByOpponent());

		// Swapping V onto A7 lets the scout capture the flag, which finishes the game.
		assertTrue(scoutAttacksA7("RMGKKJJJPP", "PPLLLLSSSS", "IIIIIRRRRR", "VRROBBBBBB").isFinished());
	}
}
