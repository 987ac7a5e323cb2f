/** This class represents a whole battlefield with all pieces in their respective fields */

public class Board {
    /** 10x10 array of Piece objects, null where a field is empty */

    protected final Piece[][] board = new Piece[10][10];

    /**
     * Return the Piece at position x, y or null if the field is empty.
     */
    public Piece getAt(int x, int y) {
        // Indexed [x][y]; with assertions disabled an out-of-range coordinate throws
        // ArrayIndexOutOfBoundsException.
        assert (x >= 0 && y >= 0) && (x < 10 && y < 10);

        return board[x][y];
    }

    /**
     * Put a Piece at position x, y. An occupied field may only be taken by a piece of the
     * other color that kills the current one.
     */
    public void putAt(int x, int y, Piece piece) {

        // A null piece always passes, so putAt can also empty a field.
        assert ((board[x][y] == null) || (piece == null) ||
                (board[x][y] != null
                        && Rules.fight(piece.getType(), board[x][y].getType()) == CatchResult.KILL
                        && board[x][y].getColor() != piece.getColor()));

        board[x][y] = piece;

    }

    /**
     * Empty the occupied field at position x, y.
     */
    protected void clearField(int x, int y) {
        assert (board[x][y] != null);

        board[x][y] = null;
    }

    /**
     * Move the Piece from fromX, fromY to toX, toY along a straight line.
     */
    public void move(int fromX, int fromY, int toX, int toY, boolean onlyChecking) {
        assert (fromX == toX && fromY != toY) || (fromX != toX && fromY == toY);

        // Read and place before clearing; clearing first would make getAt return null and lose the
        // piece.
        putAt(toX, toY, getAt(fromX, fromY));
        clearField(fromX, fromY);
    }

}
