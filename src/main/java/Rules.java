/*
 * Encodes the board game's rules on a 10 by 10 grid: combat outcomes, lake squares, legal
 * destinations, move generation and the starting piece set. fight turns an attacker and defender
 * pair into a CatchResult by table lookup. isValidDestination guards bounds, own pieces and lakes,
 * and both getValidMoves overloads build on it, the per-colour one calling the per-piece one for
 * each movable piece. getPieceTypes and getValidPieceTypeCount together yield the 40-entry pool
 * from getListOfAvailablePieces, and isInValidMovesList checks a proposed from/to pair against a
 * generated move list.
 */
import java.util.ArrayList;
import java.util.List;

///
/// Capturing pieces
///
public class Rules
{
    // result table indexed by [attacker id][defender id]
    public static CatchResult fight(PieceType attacker, PieceType defender)
    {
         ///                                       V         M   G   K   MA  KA  LU  SG  MI  VE  S   B
        final CatchResult result[][] = { { CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, }, // vlag
                                         { CatchResult.WIN, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // maarschalk
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // generaal
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // kolonel
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // majoor
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // kapitein
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // luitenant
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, CatchResult.SUICIDE, }, // sergeant
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.KILL, CatchResult.KILL, }, // mineur
                                         { CatchResult.WIN, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.KILL, CatchResult.SUICIDE, }, // verkenner
                                         { CatchResult.WIN, CatchResult.KILL, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.SUICIDE, CatchResult.BOTHDIE, CatchResult.SUICIDE, }, // spion
                                         { CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, CatchResult.INVALID, }, // bom
                                       };

        // The table is built before this check, and a null attacker is not handled here: it throws
        // NullPointerException at getId below.
        if (defender == null)
            return CatchResult.NONE;

        // Rows are the attacker and columns the defender, both indexed by getId, so row and column
        // order must match the ids of the types. The diagonal is BOTHDIE, column 0 (VLAG) is WIN
        // for every moving attacker, and the VLAG and BOM rows are INVALID because those types
        // never attack. Exceptions to higher-beats-lower: the SPION row has KILL against
        // MAARSCHALK, and only the MINEUR row has KILL in the BOM column, while every other
        // attacker gets SUICIDE there.
        return result[attacker.getId()][defender.getId()];
    }

    /**
     * True for eight squares: x of 2, 3, 6 or 7 combined with y of 4 or 5, forming two 2 by 2
     * blocks. For example (3,5) is lake and (4,5) is not. The assert requires in-board
     * coordinates, so callers bounds-check first.
     */
    public static boolean isInLake(int x, int y)
    {
        assert x >= 0 && x < 10 && y >= 0 && y < 10;
        if ((x == 2 || x == 3 || x == 6 || x == 7) &&
            (y == 4 || y == 5))
            return true;
        else
            return false;
    }

    /**
     * Accepts an in-board, non-lake square that is empty or holds a piece of another colour, so
     * capturing moves count as valid. The bounds test comes before getAt and isInLake so neither
     * sees off-board coordinates, and off-board returns false, which lets the move generators
     * probe neighbours such as x - 1 at the edge without their own check.
     */
    public static boolean isValidDestination(Board board, int x, int y, Color color)
    {
        if (x >= 0 && x <= 9 &&
            y >= 0 && y <= 9)
        {
            if (board.getAt(x, y) != null &&
                board.getAt(x, y).getColor() == color)
                return false;
            if (isInLake(x, y))
                return false;
        }
        else
            return false;

        return true;
    }

    // list of moves for one piece
    public static List<Move> getValidMoves(Board board, Piece piece)
    {
        // Flags and bombs cannot move; the per-colour overload filters them out before calling
        // here.
        assert piece.getType() != PieceType.BOM && piece.getType() != PieceType.VLAG;
        List<Move> moves = new ArrayList<Move>();
        final int x = piece.getX();
        final int y = piece.getY();
        final Color color = piece.getColor();

        int sx = x;
        int sy = y;

        // A VERKENNER slides any distance along its row and column. Each scan adds squares until
        // isValidDestination fails (edge, lake or own piece, which is excluded) or until it adds
        // an occupied square, the enemy being attacked, and it never passes beyond that. Example:
        // at (0,0) with an enemy at (0,3) and nothing between, the increasing-y scan yields (0,1),
        // (0,2) and (0,3).
        if (piece.getType() == PieceType.VERKENNER)
        {
            sx = x - 1;
            while (sx >= 0 && isValidDestination(board, sx, sy, color))
            {
                moves.add(new Move(sx, sy)); // we can move there
                if (board.getAt(sx, sy) != null) // we stop moving here, we can't jump over a piece
                    break;
                --sx;
            }
    
            sx = x + 1;
            while (sx < 10 && isValidDestination(board, sx, sy, color))
            {
                moves.add(new Move(sx, sy));
                if (board.getAt(sx, sy) != null)
                    break;
                ++sx;
            }
    
            // sy still equals y during the horizontal scans, and resetting sx keeps the vertical
            // scans in column x.
            sx = x; // vertical move
    
            sy = y - 1;
            while (sy >= 0 && isValidDestination(board, sx, sy, color))
            {
                moves.add(new Move(sx, sy));
                if (board.getAt(sx, sy) != null)
                    break;
                --sy;
            }
    
            sy = y + 1;
            while (sy < 10 && isValidDestination(board, sx, sy, color))
            {
                moves.add(new Move(sx, sy));
                if (board.getAt(sx, sy) != null)
                    break;
                ++sy;
            }
        }
        else
        {
            // Every other movable type steps one square orthogonally.
            if (isValidDestination(board, x - 1, y, color))
                moves.add(new Move(x -1, y));

            if (isValidDestination(board, x + 1, y, color))
                moves.add(new Move(x + 1, y));

            if (isValidDestination(board, x, y - 1, color))
                moves.add(new Move(x, y - 1));

            if (isValidDestination(board, x, y + 1, color))
                moves.add(new Move(x, y + 1));
        }

        // Returns null instead of an empty list, so callers test for null before iterating, as the
        // per-colour overload does.
        if (moves.size() == 0)
            return null; // no moves allowed
        else
            return moves;
    }

    // list of moves for all pieces
    public static List<PieceMove> getValidMoves(Board board, Color color)
    {
        assert color != null;
        List<PieceMove> pm = new ArrayList<PieceMove>();

        // Scans y outer and x inner, so moves come out piece by piece, row by row, left to right.
        for (int y=0;y<10;++y)
            for (int x=0;x<10;++x)
            {
                final Piece p = board.getAt(x, y);
                // Skipping BOM and VLAG here keeps the per-piece overload's assert from firing.
                if (p != null && p.getColor() == color && p.getType() != PieceType.BOM && p.getType() != PieceType.VLAG)
                {
                    final List<Move> moves = getValidMoves(board, p);
                    if (moves != null)
                        for (Move move : moves)
                            pm.add(new PieceMove(p, move));
                }
            }

        // null means the colour has no piece with any legal move.
        if (pm.size() == 0)
            return null;
        else
            return pm;
    }

    /**
     * The twelve counts sum to 40 (1+1+1+2+3+4+4+4+5+8+1+6), four rows of ten. Any other type,
     * such as UNKNOWN, reaches the assert, or returns -1 when assertions are disabled.
     */
    public static int getValidPieceTypeCount(PieceType type)
    {
        switch (type)
        {
            case VLAG:          return 1;
            case MAARSCHALK:    return 1;
            case GENERAAL:      return 1;
            case KOLONEL:       return 2;
            case MAJOOR:        return 3;
            case KAPITEIN:      return 4;
            case LUITENANT:     return 4;
            case SERGEANT:      return 4;
            case MINEUR:        return 5;
            case VERKENNER:     return 8;
            case SPION:         return 1;
            case BOM:           return 6;
            default:
                break;
        }
        assert false;
        return -1;
    }

    /**
     * Builds a new list on each call, with the twelve placeable types in the same order as the
     * fight table rows; UNKNOWN is not included.
     */
    public static List<PieceType> getPieceTypes()
    {
        List<PieceType> x = new ArrayList<PieceType>();
        x.add(PieceType.VLAG);
        x.add(PieceType.MAARSCHALK);
        x.add(PieceType.GENERAAL);
        x.add(PieceType.KOLONEL);
        x.add(PieceType.MAJOOR);
        x.add(PieceType.KAPITEIN);
        x.add(PieceType.LUITENANT);
        x.add(PieceType.SERGEANT);
        x.add(PieceType.MINEUR);
        x.add(PieceType.VERKENNER);
        x.add(PieceType.SPION);
        x.add(PieceType.BOM);
        return x;
    }

    /**
     * Expands the types into a 40-entry pool, one entry per piece, for example eight VERKENNER
     * entries. Scene.setLine spends this pool, removing one entry per placed piece.
     */
    public static List<PieceType> getListOfAvailablePieces()
    {
        List<PieceType> x = new ArrayList<PieceType>();
        for (PieceType type : getPieceTypes())
        {
            final int count = getValidPieceTypeCount(type);
            assert !(type == PieceType.VLAG && count != 1);
            for (int i=0;i<count;i++)
                x.add(type);
        }
        return x;
    }

    /**
     * Linear search for a move with the same from and to coordinates. validMoves must not be null,
     * while getValidMoves returns null when there are no moves, so that result needs a null check
     * before it is passed here.
     */
    public static boolean isInValidMovesList(List<PieceMove> validMoves, int fx, int fy, int tx, int ty)
    {
        for (PieceMove pm : validMoves)
            if (pm.getFx() == fx && 
                pm.getFy() == fy && 
                pm.getTx() == tx && 
                pm.getTy() == ty)
                return true;
        return false;
    }
}
