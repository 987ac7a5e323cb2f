/*
 * Runs Main in a separate JVM for each way a user starts it and checks the printed text, then
 * drives Main.client against a socket peer inside the test. The helper run sends fixed keyboard
 * input and leaves stdin open. It collects stdout and stderr together, line by line, until a
 * pattern matches or the output ends. In the client test, the peer thread fills a four-element
 * array that the test thread reads only after joining that thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of Main as a user starts it: the program runs in its own process, its input stays
 * open, and the test reads what it prints until the pattern "until" is seen or the program ends.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MainTest
{
	static String run(String input, Pattern until, String... args) throws Exception
	{
		// Four fixed slots come before the arguments: the running JVM's java binary, the classpath
		// flag and its value, and the main class. For example, args {"layout.txt"} gives a
		// five-element command.
		String [] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "Main";
		System.arraycopy(args, 0, command, 4, args.length);

		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().flush();

		StringBuilder out = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while((line = br.readLine()) != null)
		{
			out.append(line).append('\n');
			// The pattern is matched against everything read so far, so it can span lines, as the
			// two-line "Value:" pattern does.
			if (until != null && until.matcher(out).find())
				break;
		}
		// When reading stopped on a pattern, the program is still waiting on its open stdin, so it
		// has to be destroyed.
		p.destroy();
		p.waitFor(10, TimeUnit.SECONDS);
		// Without a pattern, reading stops only at the end of output, so the program ended on its
		// own and must have exited with 0.
		if (until == null)
			assertEquals(0, p.exitValue());
		return out.toString();
	}

	@Test
	void noArgumentPrintsLayoutFormatAndAllPieceLetters() throws Exception
	{
		String out = run("", null);
		assertTrue(out.contains("1: VMGKKJJJPP"));
		for(int i=0; i<12; i++)
			assertTrue(out.contains("  " + PieceType.getTypeForId(i).getChar() + ": " + PieceType.getTypeForId(i)));
	}

	@Test
	void playerMovesAreCheckedThenTheComputerAnswers() throws Exception
	{
		// The moves are tried in order: column K is off the board, A1-A2 is not legal, hello
		// cannot be parsed, and A4A5 without a dash goes through.
		String out = run("r\nK1-K2\nA1-A2\nhello\nA4A5\n", Pattern.compile("Value: .*\n.*\n"), "layout.txt");
		assertTrue(out.contains(" 1| vmgkkjjjpp"));
		assertTrue(out.contains("Move must be in range A-J, 1...10"));
		assertTrue(out.contains("That move is not in the list of valid moves."));
		assertTrue(out.contains("Cannot parse move: HELLO"));
		assertTrue(out.contains("Moving a R (VERKENNER) from A,4 to A,5 which is a (empty)"));
		assertTrue(out.contains("Move color: BLUE"));
	}

	@Test
	void computerAgainstComputerPlaysToTheEnd() throws Exception
	{
		String out = run("n\n", null, "layout.txt");
		// The regex is anchored at the end, so the last printed line must name a winner in one of
		// these forms.
		assertTrue(Pattern.compile("\n(RED|BLUE) (wins|can't (select a )?move, (RED|BLUE) wins)\n$").matcher(out).find(), out);
	}

	@Test
	void layoutMistakeEndsWithItsMessage(@TempDir Path dir) throws Exception
	{
		Path layout = Files.writeString(dir.resolve("bad.txt"), "1: VMGKKJJJPX\n");
		String out = run("b\n", null, layout.toString());
		assertTrue(out.contains("Exception: java.lang.Exception: Line 1 column 10: 'X' is not known"));
	}

	@Test
	void selfCheckShowsTwoBoards() throws Exception
	{
		String out = run("", null, "--test");
		// A split with limit -1 keeps trailing empty strings, so the piece count minus one is the
		// number of occurrences; two board headers give three pieces.
		assertEquals(2, out.split("ABCDEFGHIJ", -1).length - 1);
		assertTrue(out.endsWith("Finished\n"));
	}

	/**
	 * A peer on a loopback port plays blue: it lets the client log on and set up as red, answers
	 * its first move, sends a scout's move and a winner, and closes. When the client comes back it
	 * gets an unexpected greeting, which ends Main.client.
	 */
	@Test
	void serverClientPlaysAMatchAndReconnects() throws Exception
	{
		// Port 0 lets the system pick a free port, which the client is then given through
		// getLocalPort.
		ServerSocket ss = new ServerSocket(0);
		String [] rows = new String[4];
		Thread peer = new Thread(() -> {
			try (Socket s = ss.accept())
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
				Main.writeLine(bw, "auth-req");
				// The two lines the client sends after auth-req are read and discarded.
				br.readLine();
				br.readLine();
				Main.writeLine(bw, "auth-ok");
				Main.writeLine(bw, "new");
				Main.writeLine(bw, "color red");
				for(int y=0; y<4; y++)
					rows[y] = br.readLine();
				Main.writeLine(bw, "endsetup");
				Main.writeLine(bw, "get-move");
				String move = br.readLine();
				// Only blue's front row, row 7, can be hit by red's first move.
				Main.writeLine(bw, move.endsWith("7") ? "S" : "none");
				// Blue picks column B when red's move started in column A, and A otherwise, so its
				// two-square slide from row 7 to row 5 stays out of red's column.
				char column = move.charAt(0) == 'A' ? 'B' : 'A';
				Main.writeLine(bw, column + "7-" + column + "5");
				Main.writeLine(bw, "winner blue");
				s.close();
				// This second accept serves the client's reconnect after the winner line.
				try (Socket again = ss.accept())
				{
					Main.writeLine(new BufferedWriter(new OutputStreamWriter(again.getOutputStream())), "bye");
				}
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		peer.start();

		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Main.client prints to System.out, so a buffer replaces it, and the finally block
		// restores it even if client throws.
		System.setOut(new PrintStream(captured, true));
		try
		{
			Main.client("localhost", ss.getLocalPort(), "player", "secret");
		}
		finally
		{
			System.setOut(stdout);
			ss.close();
		}
		// Joining makes the peer thread's writes to rows visible here.
		peer.join();

		String out = captured.toString();
		assertTrue(out.contains("Authenticated"));
		assertTrue(out.contains("Board transmitted"));
		assertTrue(out.contains("My move: "));
		assertTrue(out.contains("(VERKENNER)"));
		assertTrue(out.contains("Session end"));
		// The four rows the client sent must form a setup that Scene accepts; a layout mistake
		// would throw and fail the test.
		new Scene(rows, rows);
	}
}
