/*
 * Holds one game position: a Board plus red and blue lists of Piece objects. The constructors
 * build positions in several ways: random setups via Brain, opponents made of UNKNOWN
 * placeholders, explicit rows from strings or a file checked through setLine, or an adopted board.
 * doMove(PieceMove) leaves this scene as it is and builds a new Scene from its alive pieces,
 * applying the move there, resolving captures with Rules.fight and setting finished on a WIN.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class Scene
{
    /**
     * Set only by the copy-and-move constructor, when the applied move returns WIN.
     */
    boolean finished = false;
    Board board = new Board();
    List<Piece> red = new ArrayList<Piece>();
    List<Piece> blue = new ArrayList<Piece>();

    /**
     * When opponentAlso is false nothing is placed for the opponent and its list stays empty.
     */
    public Scene(Color me, boolean opponentAlso)
    {
        final Color opp = Color.opponentColor(me);
        Brain.setupRandomBoard(board, (me == Color.RED ? red : blue), me, false);
        if (opponentAlso)
            Brain.setupRandomBoard(board, (opp == Color.RED ? red : blue), opp, false);
    }

    public Scene(Color me) // opponent unknown
    {
        Brain.setupRandomBoard(board, (me == Color.RED ? red : blue), me, false);
        Color opp = Color.opponentColor(me);
        // Fills the opponent's four home rows with 40 UNKNOWN placeholders: rows 0-3 for red, 6-9
        // for blue, matching where setLine puts each colour.
        for (int y=0;y<4;++y)
        {
            for (int x=0;x<10;++x)
            {
                final int row = (opp == Color.BLUE ? y + 6 : y);
                Piece p = new Piece(x, row, PieceType.UNKNOWN, opp, false, 0); // opponent at start
                (opp == Color.RED ? red : blue).add(p);
                board.putAt(x, row, p);
            }
        }
    }

    /**
     * Places one row of ten pieces for col; the red and blue parameters shadow the fields. r maps
     * differently per colour: red row 1 is y 0 and row 4 is y 3, blue row 1 is y 9 and row 4 is y
     * 6. Each character must map to a type still in available and one entry is removed per piece,
     * so a line with two SPION characters fails on the second. Characters past ten are ignored and
     * a shorter string throws from charAt.
     */
    public void setLine(Board b, List<Piece> red, 
                                 List<Piece> blue, 
                                 Color col, 
                                 List<PieceType> available, 
                                 int r, 
                                 String piecenames) throws Exception
    {
        for (int x=1;x<=10;++x) // columns are numbered 1-10
        {
            final char c = piecenames.charAt(x-1);
            PieceType t = PieceType.getTypeForChar(c);
            if (t == null)
                throw new Exception("Line " + r + " column " + x + ": '" + c + "' is not known");
            if (!available.contains(t))
                throw new Exception("Line " + r + " column " + x + ": piece of type '" + t + "' is not available (used too many)");
            final int y = (col == Color.RED ? r - 1 : 9 - (r - 1));
            Brain.putPiece(b, (col == Color.RED ? red : blue), col, t, x - 1, y);
            available.remove(t);                        
        }
    }
    /**
     * Both sides come from four strings each, with separate pools so each colour may use the full
     * set; r and b need at least four entries.
     */
    public Scene(String[] r, String[] b) throws Exception
    {
        List<PieceType> availableRed = Rules.getListOfAvailablePieces();
        List<PieceType> availableBlue = Rules.getListOfAvailablePieces();
        for (int i=1;i<=4;++i)
        {
            setLine(board, red, blue, Color.RED, availableRed, i, r[i-1]);
            setLine(board, red, blue, Color.BLUE, availableBlue, i, b[i-1]);
        }
    }

    /**
     * Adopts the given board and opponent list, then places own pieces from four lines onto that
     * board, so the caller's board is changed. The own list is the fresh one from the field
     * initializer.
     */
    public Scene(Color mycolor, String read[], Board board, List<Piece> opp) throws Exception
    {
        final Color oppc = Color.opponentColor(mycolor);

        this.board = board;
        if (oppc == Color.RED)
            this.red = opp;
        else
            this.blue = opp;

        List<PieceType> available = Rules.getListOfAvailablePieces();
        for (int i=1;i<=4;++i)
        {
            setLine(board, red, blue, mycolor, available, i, read[i-1]);
        }
    }

    /**
     * Adopts board and own list, then replaces the opponent list with 40 UNKNOWN placeholders
     * written onto that same board.
     */
    public Scene(Color mycolor, Board board, List<Piece> mine) throws Exception
    {
        final Color oppc = Color.opponentColor(mycolor);

        this.board = board;

        if (mycolor == Color.RED)
            this.red = mine;
        else
            this.blue = mine;

        List<Piece> other = new ArrayList<Piece>();
        for (int y=0;y<4;++y)
            for (int x=0;x<10;++x)
            {
                final int row = y + (oppc == Color.BLUE ? 6 : 0);
                Piece p = new Piece(x, row, PieceType.UNKNOWN, oppc, false, 0); // opponent at start
                other.add(p);
                board.putAt(x, row, p);
            }
        if (oppc == Color.RED)
            this.red = other;
        else
            this.blue = other;
    }

    // from file
    public Scene(Color color, String filename) throws Exception
    {
        // One pool for the whole file, so piece counts are enforced across all lines.
        List<PieceType> available = Rules.getListOfAvailablePieces();
        BufferedReader r = new BufferedReader(new FileReader(filename));

        try
        {
            int row = 1;
            String line;
            while ( (line = r.readLine()) != null )
            {
                // Rejects a line read while row is 5, i.e. a fifth unnumbered line after rows 1-4.
                if (row == 5)
                    throw new Exception("Can only define 4 lines");

                String piecenames;
                // A leading digit marks an explicit row number followed by '|', ':' or a space.
                // For example, "2|" plus ten piece characters sets row to 2. An empty line throws
                // StringIndexOutOfBoundsException here.
                if (Character.isDigit(line.charAt(0)))
                {
                    int ix = line.indexOf('|');
                    if (ix == -1)
                        ix = line.indexOf(':');
                    if (ix == -1)
                        ix = line.indexOf(' ');
                    if (ix == -1)
                        throw new Exception("File " + filename + ": missing space or '|' between row-number and row-data");

                    // Integer.valueOf throws NumberFormatException when the text before the
                    // separator is not a number, such as "1a|".
                    row = Integer.valueOf(line.substring(0, ix));
                    piecenames = line.substring(ix+1).trim();
                    if (row < 1 || row > 10)
                        throw new Exception("Line number must be between 1 and 10 (inclusive)");
                    if (piecenames.length() != 10)
                        throw new Exception("A line should have 10 pieces");
                }
                else
                {
                    // Unnumbered lines take the row after the previous line and are not
                    // length-checked, so setLine ignores characters past ten and fails on fewer.
                    // Example: a "3|" line followed by an unnumbered line fills rows 3 then 4.
                    piecenames = line;
                }
                setLine(board, red, blue, color, available, row, piecenames);
                row++;
            }
        }
        finally
        {
            // Closing in finally releases the file even when a line throws.
            r.close();
        }
        // The opponent gets a random setup once the file has been read.
        Color opp = Color.opponentColor(color);
        Brain.setupRandomBoard(board, (opp == Color.RED ? red : blue), opp, false);
    }

    /**
     * Keeps only alive pieces, so pieces killed earlier are dropped, and places each duplicate on
     * this scene's new board at its own coordinates. The move is then applied by its coordinates
     * only.
     */
    public Scene(List<Piece> r, List<Piece> b, PieceMove move) // copy & apply move
    {
        for (Piece p : r) 
            if (p.isAlive())
            {
                final Piece dup = p.duplicate();
                red.add(dup);
                board.putAt(dup.getX(), dup.getY(), dup);
            }
        for (Piece p : b)
            if (p.isAlive())
            {
                final Piece dup = p.duplicate();
                blue.add(dup);
                board.putAt(dup.getX(), dup.getY(), dup);
            }
        if (doMove(move.getFx(), move.getFy(), move.getTx(), move.getTy()))
            finished = true;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public Board getBoard()
    {
        return board;
    }

    /**
     * These return the scene's own lists, not copies, so a caller's changes affect this scene.
     */
    public List<Piece> getRed()
    {
        return red;
    }

    public List<Piece> getBlue()
    {
        return blue;
    }

    public List<Piece> getColor(Color c)
    {
        if (c == Color.RED)
            return red;
        else
            return blue;
    }

    /**
     * With assertions disabled, a piece absent from the list is silently ignored.
     */
    protected void removeFromList(List<Piece> list, Piece piece)
    {
        final boolean ok = list.remove(piece);
        assert ok;
    }

    public Scene doMove(PieceMove move) // copy & apply move
    {
        return new Scene(red, blue, move);
    }

    protected boolean doMove(int fx, int fy, int tx, int ty) // returns true when game over
    {
        Piece attacker = board.getAt(fx, fy);
        Piece defender = board.getAt(tx, ty);
        assert attacker != null;
        assert attacker != defender;
        assert attacker.isAlive();

        // A step longer than one square can only be a VERKENNER slide, for example (3,0) to (3,4),
        // and reveals the piece.
        if (defender == null)
        {
            attacker.moveTo(tx, ty);
            board.move(fx, fy, tx, ty, false);
            if (Math.abs(fx - tx) > 1 || Math.abs(fy - ty) > 1)
            {
                attacker.setKnownByOpponent();
                assert attacker.getType() == PieceType.VERKENNER;
            }
        }
        else
        {
            assert(defender.isAlive());
            assert(attacker.getColor() != defender.getColor());
            // WIN returns before any board change or reveal. BOTHDIE clears both squares, KILL
            // moves the attacker onto the defender's square, and SUICIDE clears only the
            // attacker's square. Dead pieces stay in the lists after die(), and the next copy
            // drops them.
            switch (Rules.fight(attacker.getType(), defender.getType()))
            {
                case INVALID:
                    assert false;
                    break;
                case WIN:
                    return true; // game over
                case BOTHDIE:
                    {
                        board.clearField(fx, fy);
                        board.clearField(tx, ty);
                        defender.die();
                        attacker.die();
                    }
                    break;
                case KILL:
                    {
                        board.move(fx, fy, tx, ty, true);
                        attacker.moveTo(tx, ty);
                        defender.die();
                    }
                    break;
                case SUICIDE:
                    {
                        board.clearField(fx, fy);
                        attacker.die();
                    }
                    break;
                default:
                    break;
            }
            // After every fight that is not a WIN, both pieces are revealed, including any that
            // died.
            attacker.setKnownByOpponent();
            defender.setKnownByOpponent();
        }
        return false;
    }
}
