/*
 * Runs a board game program in one of three modes chosen by the first argument: an interactive
 * console game, a network client that plays matches against a server, or a single test move. Both
 * game loops follow the same turn cycle. They get the legal moves of the side to play from Rules,
 * and take a move from the user, the peer or Brain.selectMove. They then record its target in a
 * history list, replace the Scene with the one doMove returns, and switch color. showBoard and
 * showBoardLine print a Board from one side's view, hiding opposing pieces that are not yet known.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Main
{
	/**
	 * Prints the exception, its message and one line per stack frame to standard error; main and
	 * client call it when something fails.
	 */
	public static void showException(Exception e)
	{
		System.err.println("Exception: " + e);
		System.err.println("Details: " + e.getMessage());
		System.err.println("Stack-trace:");
		for(StackTraceElement ste : e.getStackTrace())
		{
			System.err.println(" " + ste.getClassName() + ", " + ste.getFileName() + ", " + ste.getLineNumber() + ", " + ste.getMethodName() + ", " + (ste.isNativeMethod() == true ? "is native method" : "NOT a native method"));
		}
	}

	/**
	 * Prints the ten squares of row y: '*' for a lake, '.' for empty, '?' for a piece of the side
	 * opposite to side that is neither known by its opponent nor forced visible by showAll, and
	 * otherwise the type character, lower-cased for red pieces. No line break is printed, so
	 * showBoard can append a legend entry after the row.
	 */
	static void showBoardLine(Board board, Color side, boolean showAll, int y)
	{
		Color oppositeColor = Color.opponentColor(side);

		for(int x=0; x<10; x++)
		{
			if (Rules.isInLake(x, y))
				System.out.print("*");
			else
			{
				Piece element = board.getAt(x, y);

				if (element == null)
					System.out.print(".");
				else if (element.getColor() != oppositeColor || element.isKnownByOpponent() || showAll)
				{
					Character ch = element.getTypeChar();

					if (element.getColor() != Color.RED)
					{
						System.out.print("" + ch);
					}
					else
					{
						System.out.print("" + Character.toLowerCase(ch));
					}
				}
				else
					System.out.print("?");
			}
		}
	}

	/**
	 * For red the rows print from index 9 down to 0, for any other color from 0 up to 9, each
	 * labelled with its 1-based number. Each row is followed by the legend entry whose type id
	 * equals the row index, and the two footer lines carry ids 10 and 11, so all twelve entries
	 * appear.
	 */
	public static void showBoard(Board board, Color playingFor, boolean showAll)
	{
		if (playingFor == Color.RED)
		{
			for(int y=9; y>=0; y--)
			{
				System.out.print(String.format("%2d| ", y + 1));
				showBoardLine(board, playingFor, showAll, y);

				PieceType pt = PieceType.getTypeForId(y);
				System.out.println("        " + pt.getChar() + ": " + pt);
			}
		}
		else
		{
			for(int y=0; y<10; y++)
			{
				System.out.print(String.format("%2d| ", y + 1));
				showBoardLine(board, playingFor, showAll, y);

				PieceType pt = PieceType.getTypeForId(y);
				System.out.println("        " + pt.getChar() + ": " + pt);
			}
		}
		PieceType pt = PieceType.getTypeForId(10);
		System.out.println("  +-----------        " + pt.getChar() + ": " + pt);
		pt = PieceType.getTypeForId(11);
		System.out.println("    ABCDEFGHIJ        " + pt.getChar() + ": " + pt);
	}

	public static void console(String layoutFilename) throws Exception
	{
		Color playingFor = null;

		System.out.println("Play with red, blue or none? (r/b/n)");

		// Reads single characters until one is R, B or N in any case. Newlines, other characters
		// and read errors, which leave ch at -1, are skipped. At the end of the input no game starts.
		for(;;)
		{
			int ch = -1;

			try
			{
				ch = Character.toUpperCase(System.in.read());
				if (ch == -1)
					return;
			}
			catch(Exception e)
			{
			}

			if (ch == 'R' || ch == 'B' || ch == 'N')
			{
				playingFor = Color.RED;

				if (ch == 'B')
					playingFor = Color.BLUE;

				if (ch == 'N')
					playingFor = null;

				break;
			}
		}

		// With no human side the scene is built for red, Brain plays both colors, and the board is
		// shown every turn from the view of the side to move.
		Scene scene = new Scene(playingFor == null ? Color.RED : playingFor, layoutFilename);

		List<Move> history = new ArrayList<Move>();

		// Red always moves first.
		Color toPlay = Color.RED;

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		for(;;)
		{
			Board board = scene.getBoard();

			System.out.println("Move color: " + toPlay);

			if (toPlay == playingFor || playingFor == null)
				showBoard(board, toPlay, false);

			// Only a null list is checked here; it means the side has no move, so the game ends
			// with the opponent winning.
			List<PieceMove> validMoves = Rules.getValidMoves(board, toPlay);

			PieceMove selectedMove = null;

			if (validMoves == null)
			{
				System.out.println("" + toPlay + " can't move, " + Color.opponentColor(toPlay) + " wins");
				return;
			}

			if (toPlay == playingFor)
			{
				// fx doubles as the loop flag: it stays -1 until a move is parsed, in range and
				// found among the valid moves, and every rejection sets it back to -1 to ask
				// again.
				int fx = -1, fy = -1, tx = -1, ty = -1;

				while(fx == -1)
				{
					String buffer = null;

					try
					{
						System.out.println("Your move: ");

						// Blank lines are skipped. At the end of the input the game ends.
						for(;;)
						{
							if ((buffer = br.readLine()) == null)
								return;
							buffer = buffer.trim().toUpperCase();

							if (buffer.equals("") == false)
								break;
						}

						System.out.println("You entered: " + buffer);

						String from, to;
						// Accepts forms like 'A4-A5' or 'A4A5'. Without a dash, the from-part is
						// the letter plus the digits after it: for 'A10B10' splitPoint moves from
						// 1 to 3, giving 'A10' and 'B10'.
						int dash = buffer.indexOf("-");
						if (dash != -1)
						{
							from = buffer.substring(0, dash);
							to = buffer.substring(dash + 1);
						}
						else
						{
							int splitPoint = 1;

							while(Character.isDigit(buffer.charAt(splitPoint)) == true)
								splitPoint++;

							from = buffer.substring(0, splitPoint);
							to = buffer.substring(splitPoint);
						}

						// Columns A-J map to x 0-9 and rows 1-10 to y 0-9, so 'C7' gives x 2, y 6.
						// A row that is not a number throws, and the catch below reports it.
						fx = from.charAt(0) - 'A';
						fy = Integer.valueOf(from.substring(1)).intValue() - 1;

						tx = to.charAt(0) - 'A';
						ty = Integer.valueOf(to.substring(1)).intValue() - 1;

						System.out.println("" + fx + " " + fy + " " + tx + " " + ty);

						if (fx >= 0 && fy >= 0 && tx >= 0 && ty >= 0 &&
						    fx <= 9 && fy <= 9 && tx <= 9 && ty <= 9)
						{
							// The piece is fetched from the current board, so the PieceMove takes
							// its from-square from that piece.
							if (Rules.isInValidMovesList(validMoves, fx, fy, tx, ty) == true)
								selectedMove = new PieceMove(scene.getBoard().getAt(fx, fy), new Move(tx, ty));
							else
							{
								System.out.println("That move is not in the list of valid moves.");
								fx = -1;
							}
						}
						else
						{
							System.out.println("Move must be in range A-J, 1...10");
							fx = -1;
						}
					}
					catch(Exception e)
					{
						// Any parse failure, including an index past the end of the input, reports
						// the input and asks for the move again.
						System.err.println("Cannot parse move: " + buffer + " (" + e + ")");
						fx = -1;
					}
				}
			}
			else
			{
				// Brain picks the move and may return null, which ends the game; history holds the
				// targets of all earlier moves of both sides.
				selectedMove = Brain.selectMove(scene, validMoves, toPlay, history);

				if (selectedMove == null)
				{
					System.out.println("" + toPlay + " can't select a move, " + Color.opponentColor(toPlay) + " wins");
					return;
				}

				System.out.println("Value: " + selectedMove.getValue());
			}

			board = scene.getBoard();
			// Both squares are read before doMove, so the report shows the mover and defender as
			// they stood before the move.
			Piece movingPiece = board.getAt(selectedMove.getFx(), selectedMove.getFy());
			Piece target = board.getAt(selectedMove.getTx(), selectedMove.getTy());

			// computer: no 'official' show
			if (toPlay == playingFor || target != null)
			{
				// Types and the Rules.fight result are printed for the human's own moves and for
				// any attack; a computer move onto an empty square shows only the squares.
				System.out.println("Moving a " + movingPiece.getTypeChar() + " (" + movingPiece.getType() +") from " + (char)('A' + selectedMove.getFx()) + "," + (1 + selectedMove.getFy()) + " to " + (char)('A' + selectedMove.getTx()) + "," + (1 + selectedMove.getTy()) + " which is a " + (target != null ? target.getTypeChar() : "(empty)") + " (" + (target != null ? target.getType() : "(empty)") + "): " + (target != null ? Rules.fight(movingPiece.getType(), target.getType()) : "-"));
			}
			else
			{
				System.out.println("Moving from " + (char)('A' + selectedMove.getFx()) + "," + (1 + selectedMove.getFy()) + " to " + (char)('A' + selectedMove.getTx()) + "," + (1 + selectedMove.getTy()));
			}

			// Only the target square is stored, since getMove keeps just tx and ty.
			history.add(selectedMove.getMove());

			// doMove returns a new Scene that replaces the old one, which is why the board is
			// re-read from the scene at the top of each turn.
			scene = scene.doMove(selectedMove);

			if (scene.isFinished() == true)
				break;

			toPlay = Color.opponentColor(toPlay);
		}

		// The loop ends normally only through the finished check, before toPlay is switched, so
		// the side that made the finishing move is reported as the winner.
		System.out.println("" + toPlay + " wins");
	}

	/**
	 * Flushes after every line, so each protocol message goes out at once instead of waiting in
	 * the buffer.
	 */
	public static void writeLine(BufferedWriter bw, String what) throws Exception
	{
		bw.write(what);
		bw.newLine();
		bw.flush();
	}

	/**
	 * Plays matches against a server over a line-based text protocol. The client authenticates,
	 * then for each match receives 'new' and a color, sends a four-row setup, waits for 'endsetup'
	 * and exchanges moves. The outer loop reconnects after each session; only a handshake line
	 * other than the expected one ends the client without an exception.
	 */
	public static void client(String server_ip, int server_port, String username, String userpassword) throws Exception
	{
		for(;;)
		{
			Socket s = null;

			// Retries once a second until the server accepts the connection.
			do
			{
				try
				{
					s = new Socket(server_ip, server_port);
				}
				catch(IOException ie)
				{
					s = null;
					Thread.sleep(1000);
				}
			}
			while(s == null);

			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));

			System.out.println("Connected");

			// auth-req: username, password
			if (br.readLine().equals("auth-req") == false)
				break;

			System.out.println("Loging on");

			writeLine(bw, username);
			writeLine(bw, userpassword);

			if (br.readLine().equals("auth-ok") == false)
				break;

			System.out.println("Authenticated");

			Color playingFor = null;

			// Each pass is one match; a protocol error breaks out to close the session and
			// reconnect.
			while(s.isClosed() == false)
			{
				System.out.println("Waiting for new");

				String command = br.readLine();
				if (command == null || command.equals("new") == false)
				{
					System.out.println("Err[new]: " + command);
					break;
				}

				System.out.println("Starting new match");

				// color
				// <red|blue>
				command = br.readLine();
				// The line must start with 'color '; the rest, after trimming, names red or blue
				// in any case.
				if (command == null || command.substring(0, 6).equals("color ") == false)
				{
					System.out.println("Err[color]: " + command);
					break;
				}
				command = command.trim();
				String colorText = command.substring(6);
				if (colorText.equalsIgnoreCase("red"))
					playingFor = Color.RED;
				else if (colorText.equalsIgnoreCase("blue"))
					playingFor = Color.BLUE;
				else
				{
					System.out.println("Err[=color]: " + command);
					break;
				}
				System.out.println("My color: " + playingFor);

				// random piece-layout
				Board board = new Board();
				ArrayList<Piece> myPieces = new ArrayList<Piece>();
				
				// Fills the board with a random layout for playingFor and collects the own pieces
				// in myPieces, from which the Scene is then built.
				Brain.setupRandomBoard(board, myPieces, playingFor, false);

				// Sends four lines of ten type characters, read from board rows 0 to 3 for red and
				// rows 9 down to 6 for blue.
				for(int y=0; y<4; y++)
				{
					String line = "";
					int input_y = y;

					// when playing blue the rows are sent counted from
					// the other side of the board
					if (playingFor == Color.BLUE)
					{
						input_y = 9 - y;
					}

					for(int x=0; x<10; x++)
					{
						Piece element = board.getAt(x, input_y);

						line += element.getTypeChar();
					}
					writeLine(bw, line);
					System.out.println(" T: " + line);
				}
				System.out.println("Board transmitted");

				Scene scene = new Scene(playingFor, board, myPieces);

				Main.showBoard(board, playingFor, false);

				// endsetup
				command = br.readLine();
				if (command.equals("endsetup") == false)
				{
					System.out.println("expected endsetup, got " + command);
					break;
				}
				System.out.println("Board setup, starting game");

				// Red moves first; side decides whether to read the peer's move or to wait for
				// 'get-move' and answer it.
				Color side = Color.RED;

				List<Move> moveHistory = new ArrayList<Move>();

				while(s.isClosed() == false)
				{
					PieceMove pm = null;

					if (side != playingFor)
					{
						command = br.readLine();

						System.out.println("REMOTE move: " + command);

						// opponent's move: <from>-<to>, optionally followed
						// by '-' and a piece-type character
						if (command == null)
							break;

						String trimmedCommand = command.trim();

						// A line starting with 'winner ' in any case ends the match.
						if (trimmedCommand.length() >= 7 && trimmedCommand.substring(0, 7).equalsIgnoreCase("winner ") == true)
						{
							System.out.println("we got a winner");
							break;
						}

						// 'B4-B6' splits into B4 and B6; 'B4-B6-R' adds a third part whose first
						// character gives the moving piece's type.
						String [] moveParts = command.trim().toUpperCase().split("-");

						if (moveParts.length < 2)
						{
							System.out.println("Invalid input?");
							break;
						}

						String from = moveParts[0];
						String to = moveParts[1];

						int fx = from.charAt(0) - 'A';
						int fy = Integer.valueOf(from.substring(1)).intValue() - 1;

						int tx = to.charAt(0) - 'A';
						int ty = Integer.valueOf(to.substring(1)).intValue() - 1;

						PieceType revealedType = null;

						// Without an explicit type, a move of more than one square in either
						// direction sets the type to VERKENNER; for example B4-B7 has a y distance
						// of 3.
						if (moveParts.length == 3)
						{
							revealedType = PieceType.getTypeForChar(moveParts[2].charAt(0));
						}
						else if (Math.abs(fx - tx) > 1 || Math.abs(fy - ty) > 1)
							revealedType = PieceType.VERKENNER;

						if (revealedType != null)
						{
							Piece element = scene.getBoard().getAt(fx, fy);

							// Only a piece whose type is still UNKNOWN gets one, which keeps
							// setType's assertion that the type is set only once.
							if (element.getType() == PieceType.UNKNOWN)
								element.setType(revealedType);
						}

						System.out.println("" + fx + " " + fy + " " + tx + " " + ty + " (" + revealedType + ")");

						pm = new PieceMove(scene.getBoard().getAt(fx, fy), new Move(tx, ty));
					}
					else
					{
						command = br.readLine();

						System.out.println("REMOTE get-move: " + command);

						if (command == null)
							break;

						command = command.trim();

						if (command.equals("get-move") == false)
						{
							System.out.println("Expected 'get-move', got " + command);
							break;
						}

						// get move
						List<PieceMove> validMoves = Rules.getValidMoves(scene.getBoard(), playingFor);

						// When there is no legal move or Brain picks none, the client sends
						// 'finish' and ends the match.
						if (validMoves == null)
						{
							writeLine(bw, "finish");
							System.out.println("" + playingFor + " can't move, " + Color.opponentColor(playingFor) + " wins");
							break;
						}

						pm = Brain.selectMove(scene, validMoves, playingFor, moveHistory);

						if (pm == null)
						{
							writeLine(bw, "finish");
							System.out.println("" + playingFor + " can't select a move, " + Color.opponentColor(playingFor) + " wins");
							break;
						}
						else
						{
							// Converts back to the text notation: fx 0, fy 3, tx 0, ty 4 gives
							// 'A4-A5'.
							String moveString = "" + ((char)('A' + pm.getFx())) + (pm.getFy() + 1) + "-" + ((char)('A' + pm.getTx())) + (pm.getTy() + 1);

							System.out.println("My move: " + moveString);

							writeLine(bw, moveString);
						}

						// the other side replies with the type of the piece on the
						// target square, or "none"
						command = br.readLine();

						if (command == null)
						{
							System.out.println("typeline is null");
							break;
						}

						String trimmedCommand = command.trim();
						PieceType attackedType = null;

						// The defender's type is filled in on the target piece before doMove runs;
						// 'none' leaves attackedType null.
						if (trimmedCommand.equals("none") == false)
						{
							attackedType = PieceType.getTypeForChar(trimmedCommand.charAt(0));

							Piece element = scene.getBoard().getAt(pm.getTx(), pm.getTy());

							if (element.getType() == PieceType.UNKNOWN)
								element.setType(attackedType);
						}

						System.out.println("Type I moved to is: " + attackedType + " (" + trimmedCommand + ")");
					}

					moveHistory.add(pm.getMove());

					scene = scene.doMove(pm);

					// A finished scene is only announced; the loop goes on until a later line,
					// such as a winner line or the end of the stream, ends it.
					if (scene.isFinished() == true)
						System.out.println("" + side + " wins");

					side = Color.opponentColor(side);
				}
			}

			System.out.println("Session end");

			try
			{
				s.close();
			}
			catch(Exception e)
			{
				System.err.println("Ignoring: " + e);
				showException(e);
			}
		}
	}

	/**
	 * Builds a red scene, moves the piece at (0,6) to (0,5) and prints the board before and after;
	 * exceptions are printed but not rethrown.
	 */
	public static void test()
	{
		try
		{
			Color playingFor = Color.RED;

			Scene scene = new Scene(playingFor);

			Board board = scene.getBoard();

			showBoard(board, playingFor, false);

			PieceMove pm = new PieceMove(board.getAt(0, 6), new Move(0, 5));

			scene = scene.doMove(pm);

			showBoard(scene.getBoard(), playingFor, false);

			System.out.println("Finished");
		}
		catch(Exception e)
		{
			System.err.println("Exception: " + e);
		}
	}

	/**
	 * With no argument, prints a sample layout file and the legend for type ids 0 to 11, then
	 * exits. '--server' takes the host from the second argument and connects to port 8890,
	 * '--test' runs test, and any other value is used as the layout filename for the console game.
	 */
	public static void main(String [] args)
	{
		try
		{
			String version = "0.8";

			System.out.println("Miles v" + version + ", (C) 2009-2010 by author@miles.example");

			if (args.length == 0)
			{
				System.out.println("This program requires 1 parameter: the filename of a file which describes the board-layout you want to use.");
				System.out.println("The contents of the file can look like this:");
				System.out.println("1: VMGKKJJJPP");
				System.out.println("2: PPLLLLSSSS");
				System.out.println("3: IIIIIRRRRR");
				System.out.println("4: RRROBBBBBB");
				System.out.println("As you can see it consists of 4 lines with a line-number and for each position a character that selects the piece-type to put on the board at that position.");
				System.out.println("List of possible characters:");

				for(int i=0; i<12; i++)
				{
					PieceType pt = PieceType.getTypeForId(i);

					System.out.println("  " + pt.getChar() + ": " + pt);
				}

				System.exit(0);
			}

			if (args[0].equals("--server"))
				Main.client(args[1], 8890, "player-" + version, "PASSWORD_PLACEHOLDER");
			else if (args[0].equals("--test"))
				test();
			else
				console(args[0]);
		}
		catch(Exception e)
		{
			System.out.println("Exception: " + e);
			Main.showException(e);
		}
	}
}
