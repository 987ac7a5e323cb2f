/*
 * Stand-in for the match server that "Main --server HOST" logs on to; the real server is not
 * part of this project. It lets every login in, gives red to the first and blue to the second of
 * each two players that connect on port 8890 (or the port given as the first argument), referees
 * one match between them with the game's own Scene and Rules, then closes both connections and
 * waits for the next two.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class MatchServer
{
	public static void main(String [] args) throws Exception
	{
		ServerSocket ss = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 8890);

		System.out.println("Waiting for players on port " + ss.getLocalPort());

		for(;;)
		{
			Socket [] s = new Socket[2];
			BufferedReader [] br = new BufferedReader[2];
			BufferedWriter [] bw = new BufferedWriter[2];

			for(int i=0; i<2; i++)
			{
				s[i] = ss.accept();
				br[i] = new BufferedReader(new InputStreamReader(s[i].getInputStream()));
				bw[i] = new BufferedWriter(new OutputStreamWriter(s[i].getOutputStream()));
			}

			try
			{
				match(br, bw);
			}
			catch(Exception e)
			{
				System.out.println("Match aborted: " + e);
			}

			for(Socket socket : s)
				socket.close();
		}
	}

	/**
	 * Player 0 plays red and player 1 blue. Red moves first.
	 */
	static void match(BufferedReader [] br, BufferedWriter [] bw) throws Exception
	{
		String [][] rows = new String[2][4];

		for(int i=0; i<2; i++)
		{
			Main.writeLine(bw[i], "auth-req");
			System.out.println("Login: " + br[i].readLine());
			br[i].readLine();
			Main.writeLine(bw[i], "auth-ok");
			Main.writeLine(bw[i], "new");
			Main.writeLine(bw[i], i == 0 ? "color red" : "color blue");

			for(int y=0; y<4; y++)
				rows[i][y] = br[i].readLine();
		}

		Scene scene = new Scene(rows[0], rows[1]);

		for(int i=0; i<2; i++)
			Main.writeLine(bw[i], "endsetup");

		int side = 0;

		for(;;)
		{
			Color color = side == 0 ? Color.RED : Color.BLUE;

			Main.writeLine(bw[side], "get-move");

			String move = br[side].readLine();

			System.out.println(color + ": " + move);

			// A side that finishes, drops out or sends a move that is not allowed loses.
			List<PieceMove> validMoves = Rules.getValidMoves(scene.getBoard(), color);

			if (move == null || move.equals("finish") || validMoves == null)
				break;

			String [] squares = move.trim().toUpperCase().split("-");

			int fx = squares[0].charAt(0) - 'A';
			int fy = Integer.valueOf(squares[0].substring(1)).intValue() - 1;

			int tx = squares[1].charAt(0) - 'A';
			int ty = Integer.valueOf(squares[1].substring(1)).intValue() - 1;

			if (Rules.isInValidMovesList(validMoves, fx, fy, tx, ty) == false)
				break;

			Piece attacker = scene.getBoard().getAt(fx, fy);
			Piece defender = scene.getBoard().getAt(tx, ty);

			Main.writeLine(bw[side], defender == null ? "none" : "" + defender.getTypeChar());
			Main.writeLine(bw[1 - side], move.trim() + (defender == null ? "" : "-" + attacker.getTypeChar()));

			scene = scene.doMove(new PieceMove(attacker, new Move(tx, ty)));

			side = 1 - side;

			if (scene.isFinished() == true)
				break;
		}

		// side now holds the loser.
		String winner = "winner " + (side == 0 ? "blue" : "red");

		System.out.println(winner);

		for(int i=0; i<2; i++)
			Main.writeLine(bw[i], winner);
	}
}
