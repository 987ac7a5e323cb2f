import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Static helpers for the bot: random setup of a player's pieces and scoring of candidate moves.
 */
public class Brain {
    static Random random = new SecureRandom();

    /**
     * Place a Piece in the Field.
     */
    public static void putPiece(Board grid, List<Piece> pieceList, Color color, PieceType pieceType, int x, int y) {
        assert !Rules.isInLake(x, y);

        Piece piece = new Piece(x, y, pieceType, color, false, 0);
        grid.putAt(x, y, piece);
        pieceList.add(piece);
    }

    /**
     * Get a list of all Pieces of type PieceType.
     * <p>
     * Return a List<Piece>, or null if there is none.
     */
    public static List<Piece> getPieceList(List<Piece> in, PieceType pieceType) {
        List<Piece> outputList = new ArrayList<>();
        // filter by type
        for (Piece piece : in) {
            if (piece.getType() == pieceType )
                outputList.add(piece);
        }
        // Returns null, not an empty list, when no piece matches; callers must check.
        if (outputList.size() > 0 )
            return outputList;
        return null;
    }

    /**
     * Put all Pieces of type PieceType (or all Pieces, if the type is null) on a random free Field.
     */
    public static void putPieces(List<PieceType> pieceList, Board grid, List<Piece> playerPieces, Color color, PieceType onlyType) {

        // Consumes pieceList: each type that is placed is removed from it.
        for (int idx = 0; idx < pieceList.size(); idx++ ) {
            PieceType type = pieceList.get(idx);
            // A null onlyType places every type; otherwise only entries equal to it are placed
            // and the rest stay in the list.
            if (type != onlyType && onlyType != null)
                continue;
            while (true) {
                // Red draws rows 0-3, Blue rows 6-9; the loop repeats until it hits an empty
                // field.
                int x = random.nextInt(10);
                int y = random.nextInt(4);
                if (color == Color.BLUE) y += 6;
                if (grid.getAt(x, y) == null) {
                    putPiece(grid, playerPieces, color, type, x, y);
                    // Removing by index shifts the next entry into idx, so idx-- makes the loop
                    // revisit this slot.
                    pieceList.remove(idx);
                    break;
                }
            }
            idx--;
        }
    }

    /**
     * Find empty Fields around Position x,y. If all are taken, return null.
     * <p>
     * Return a List<XY>
     */
    public static List<XY> getAvailablePlaces(Board grid, Color color, int x, int y) {
        List<XY> places = new ArrayList<>();

        // find place on left and right, regardless of color
        if (x > 0 && grid.getAt(x - 1, y) == null) {

            places.add(new XY(x - 1, y));
        }
        if (x < 9 && grid.getAt(x + 1, y) == null) {
            places.add(new XY(x + 1, y));
        }
        // up and down only within the own rows of the color
        if (color == Color.RED) {
            // Red stays within rows 0-3 and Blue within rows 6-9, so neighbours outside the own
            // rows are never offered.
            if (y > 0 && grid.getAt(x, y - 1) == null) {
                places.add(new XY(x, y - 1));
            }
            if (y < 3 && grid.getAt(x, y + 1) == null) {
                places.add(new XY(x, y + 1));
            }
        } else {
            if (y > 6 && grid.getAt(x, y - 1) == null) {
                places.add(new XY(x, y - 1));
            }
            if (y < 9 && grid.getAt(x, y + 1) == null) {
                places.add(new XY(x, y + 1));
            }
        }
        // returned List of XY , otherwise null if none free
        if (places.size() > 0 )
            return places;
        // Null when no neighbour is free; callers must check before iterating.
        return null;
    }

    /**
     * Find empty Fields around randomly chosen Pieces of one type and
     * place Pieces of another type there.
     */
    public static void groupPiecesAroundPieces(List<PieceType> pieceList, Board grid, List<Piece> playerPieces,
                                               Color color, PieceType baseType, PieceType addType) {

        // If there is no piece of baseType, nothing is placed at all.
        List<Piece> bases = getPieceList(playerPieces, baseType);
        if (bases != null) {
            // One attempt per allowed count of addType; an attempt whose base has no free
            // neighbour places nothing and leaves that entry in pieceList for the later random
            // placement.
            for (int i = 0;
                 i < Rules.getValidPieceTypeCount(addType);
                 i++ ){
                Piece base = bases.get(random.nextInt(bases.size()));
                List<XY> places = getAvailablePlaces(grid, color, base.getX(), base.getY());
                if (places != null) {
                    XY place = places.get(random.nextInt(places.size()));
                    putPiece(grid, playerPieces, color, addType, place.getX(), place.getY());
                    // List.remove(Object) drops a single matching entry.
                    pieceList.remove(addType);
                }
            }
        }
    }

    /**
     * Try to put a Scout on Position (x,y) or (x+1,y), chosen randomly.
     * If occupied, try the other one.
     * If also occupied, skip putting on this level.
     */
    public static void putVerkenner(Board grid, List<PieceType> pieceList, List<Piece> playerPieces, Color color,
                                    int x, int y) {

        // x+displace is x or x+1; callers pass x as 0, 4 and 8, keeping it within 0-9.
        int displace = random.nextInt(2); // find a free space left or right
        if (grid.getAt(x + displace, y) != null) {
            displace = 1 - displace; // try different field
            if (grid.getAt(x + displace, y) != null) // still occupied
                return; // fail placing Scout
        }
        putPiece(grid, playerPieces, color, PieceType.VERKENNER, x + displace, y);
        pieceList.remove(PieceType.VERKENNER);
    }

    /**
     * Set up a random board for a Player.
     */
    public static void setupRandomBoard(Board grid, List<Piece> playerPieces, Color color, boolean randomOnly) {
        // pieceList tracks the types still to place; every helper below removes what it places.
        List<PieceType> pieceList = Rules.getListOfAvailablePieces();

        // When randomOnly is set, the structured layout is skipped and all pieces go on random
        // free fields.
        if (!randomOnly) {
            int x, y;
            do {
                x = random.nextInt(10);
                y = random.nextInt(4);
            } while (y >= 3 && x != 2 && x != 3 && x != 6 && x != 7);
            if (color == Color.BLUE) {
                // Mirrors the row for Blue: 0 becomes 9 and 3 becomes 6.
                y = 9 - y;
            }
            // Vlag in the back rows, or in the front row next to a lake
            putPiece(grid, playerPieces, color, PieceType.VLAG, x, y);
            pieceList.remove(PieceType.VLAG);
            // Bombs around Vlag
            List<XY> placesAroundFlag = getAvailablePlaces(grid, color, x, y);
            // Every free neighbour of the flag gets a bomb.
            for (XY place : placesAroundFlag) {
                putPiece(grid, playerPieces, color, PieceType.BOM, place.getX(), place.getY());
                pieceList.remove(PieceType.BOM);
            }
            // Places only the remaining bombs, at random in the own four rows.
            putPieces(pieceList, grid, playerPieces, color, PieceType.BOM);
            // Sergeants next to bombs
            groupPiecesAroundPieces(pieceList, grid, playerPieces, color, PieceType.BOM, PieceType.SERGEANT);

            // One Spion somewhere in the back 3 rows
            while (true) {
                // Rows 0-2 for Red, mirrored to 9-7 for Blue; repeats until an empty field is
                // drawn.
                x = random.nextInt(10);
                y = random.nextInt(3);
                if (color == Color.BLUE) {
                    y = 9 - y;
                }
                if (grid.getAt(x, y) == null) {
                    putPiece(grid, playerPieces, color, PieceType.SPION, x, y);
                    pieceList.remove(PieceType.SPION);
                    break;
                }
            }
            // Miners somewhere in the back 3 rows
            for (int i = 0; i < Rules.getValidPieceTypeCount(PieceType.MINEUR); i++) {
                while (true) {
                    x = random.nextInt(10);
                    y = random.nextInt(3);
                    if (color == Color.BLUE) {
                        y = 9 - y;
                    }
                    if (grid.getAt(x, y) == null) {
                        putPiece(grid, playerPieces, color, PieceType.MINEUR, x, y);
                        pieceList.remove(PieceType.MINEUR);
                        break;
                    }
                }
            }
            // Place 3 scouts in the front row
            int y0 = (color == Color.RED) ? 3 : 6;
            // Each call tries two adjacent front-row fields and places nothing if both are taken.
            putVerkenner(grid, pieceList, playerPieces, color, 0, y0);
            putVerkenner(grid, pieceList, playerPieces, color, 4, y0);
            putVerkenner(grid, pieceList, playerPieces, color, 8, y0);
        }
        // rest random on free fields
        putPieces(pieceList, grid, playerPieces, color, null);

    }

    /**
     * If xx,yy are within Board and not on Lake, return Piece it or null.
     */
    public static Piece getPieceOrNull(Board grid, int xx, int yy) {
        // Off-board and lake coordinates both give null, the same as an empty field.
        if (xx >= 0 && xx <= 9 && yy >= 0 && yy <= 9) {
            if (!Rules.isInLake(xx, yy)) {
                return grid.getAt(xx, yy);
            }
        }
        return null;
    }


    // Estimate for each PieceType how likely an unknown opponent piece is of that type

    public static List<Chance> calcChances(List<Piece> enemyPieceList) {
        // Start from the full count of each type and subtract the ones already revealed.
        int showMarshall = Rules.getValidPieceTypeCount(PieceType.MAARSCHALK);
        int showGeneral = Rules.getValidPieceTypeCount(PieceType.GENERAAL);
        int showColonel = Rules.getValidPieceTypeCount(PieceType.KOLONEL);
        int showMajor = Rules.getValidPieceTypeCount(PieceType.MAJOOR);
        int showCaptain = Rules.getValidPieceTypeCount(PieceType.KAPITEIN);
        int showLieutenant = Rules.getValidPieceTypeCount(PieceType.LUITENANT);
        int showSergeant = Rules.getValidPieceTypeCount(PieceType.SERGEANT);
        int showMiner = Rules.getValidPieceTypeCount(PieceType.MINEUR);
        int showScout = Rules.getValidPieceTypeCount(PieceType.VERKENNER);
        int showSpy = Rules.getValidPieceTypeCount(PieceType.SPION);
        int showBomb = Rules.getValidPieceTypeCount(PieceType.BOM);
        // Subtract the alive opponent pieces that are already known
        for (Piece enemy : enemyPieceList) {
            // Only alive, revealed pieces reduce the counts.
            if (enemy.isAlive() && enemy.isKnownByOpponent()) {
                switch (enemy.getType()) {
                    case VLAG:
                        assert false; // a known flag is not expected here
                        continue;
                    case MAARSCHALK:
                        showMarshall--;
                        continue;
                    case GENERAAL:
                        showGeneral--;
                        continue;
                    case KOLONEL:
                        showColonel--;
                        continue;
                    case MAJOOR:
                        showMajor--;
                        continue;
                    case KAPITEIN:
                        showCaptain--;
                        continue;
                    case LUITENANT:
                        showLieutenant--;
                        continue;
                    case SERGEANT:
                        showSergeant--;
                        continue;
                    case MINEUR:
                        showMiner--;
                        continue;
                    case VERKENNER:
                        showScout--;
                        continue;
                    case SPION:
                        showSpy--;
                        continue;
                    case BOM:
                        showBomb--;
                        continue;
                    default:
                        assert false; // unknown Pieces or forgot to add processing
                }
            }
        }
        // Dumb safety assertions
        assert(showMarshall >= 0);
        assert(showGeneral >= 0);
        assert(showColonel >= 0);
        assert(showMajor >= 0);
        assert(showCaptain >= 0);
        assert(showLieutenant >= 0);
        assert(showSergeant >= 0);
        assert(showMiner >= 0);
        assert(showScout >= 0);
        assert(showSpy >= 0);
        assert(showBomb >= 0);
        // Sum
        int unknownPieces = 1 + showMarshall + showGeneral + showColonel + showMajor + showCaptain + showLieutenant
                + showSergeant + showMiner + showScout + showSpy + showBomb; // 1 offset for to avoid divide by zero
        // Chance is the share of the remaining pieces of a PieceType

        List<Chance> chances = new ArrayList<>();
        // Example: 9 unknown pieces, 2 of them scouts, give unknownPieces 10 and a scout chance of
        // 0.2; the +1 keeps the chances summing below 1, and all-zero counts give all chances 0.
        chances.add(new Chance(PieceType.MAARSCHALK, showMarshall / (double) unknownPieces));
        chances.add(new Chance(PieceType.GENERAAL, showGeneral / (double) unknownPieces));
        chances.add(new Chance(PieceType.KOLONEL, showColonel / (double) unknownPieces));
        chances.add(new Chance(PieceType.MAJOOR, showMajor / (double) unknownPieces));
        chances.add(new Chance(PieceType.KAPITEIN, showCaptain / (double) unknownPieces));
        chances.add(new Chance(PieceType.LUITENANT, showLieutenant / (double) unknownPieces));
        chances.add(new Chance(PieceType.SERGEANT, showSergeant / (double) unknownPieces));
        chances.add(new Chance(PieceType.MINEUR, showMiner / (double) unknownPieces));
        chances.add(new Chance(PieceType.VERKENNER, showScout / (double) unknownPieces));
        chances.add(new Chance(PieceType.SPION, showSpy / (double) unknownPieces));
        chances.add(new Chance(PieceType.BOM, showBomb / (double) unknownPieces));

        return chances;
    }

    // Risk of dying when attacking an unknown piece with threatPiece
    public static double calcDieChance(List<Chance> chances, PieceType attacker) {
        // Adds the chance of each type rated at or above the attacker and subtracts each lower
        // one, so the result lies between -1 and 1.
        double dieChance = 0;
        double attackerRating = attacker.getRating();
        for (Chance chance : chances) {
            if (chance.getType().getRating() >= attackerRating)
                dieChance = dieChance + chance.getChance();
            else
                dieChance = dieChance - chance.getChance(); // discharge a risk
        }
        return dieChance;
    }

    // find first Piece of a PieceType in the List
    public static Piece findPiece(List<Piece> pieceList, PieceType type) {
        // Returns null when the list holds no piece of that type.
        for (Piece piece : pieceList) {
            if (piece.getType() == type) {
                return piece;
            }
        }
        return null;
    }

    /**
     * From all possible Moves the Bot selects one most suitable.
     */
    public static PieceMove selectMove(Scene scene, List<PieceMove> validMoves, Color botColor,
                                       List<Move> botHistory) {
        Color enemyColor = Color.opponentColor(botColor);
        Board grid = scene.getBoard();
        // Chances are computed once and reused for every move.
        List<Chance> chances = calcChances(scene.getColor(enemyColor));
        // Center of hostile pieces as target
        double avgX = 0;
        double avgY = 0;
        int pieceCount = 0;

        for (Piece piece : scene.getColor(enemyColor)) {
            avgX += piece.getX();
            avgY += piece.getY();
            pieceCount++;
        }
        assert(pieceCount != 0); // complete defeat
        avgX /= pieceCount;
        avgY /= pieceCount;
        // Hostile pieces which have not moved yet, and bombs
        double avgMineX = 0;
        double avgMineY = 0;
        boolean enemyMines = false;
        int mineCount = 0;

        for (Piece enemy : scene.getColor(enemyColor)) {
            if (!enemy.hasMoved() || enemy.getType() == PieceType.BOM) {
                avgMineX += enemy.getX();
                avgMineY += enemy.getY();
                mineCount += 1;
            }
        }
        // The miner bonus below is applied only when at least one such piece exists.
        if (mineCount > 0) {
            avgMineX /= mineCount;
            avgMineY /= mineCount;

            enemyMines = true;
        }
        // Calculate preference value for each Move
        for (PieceMove candidate : validMoves) {
            // The source field must hold the moving piece.
            Piece mover = grid.getAt(candidate.getFx(), candidate.getFy());
            // Slight random value for shuffle
            candidate.addValue(Math.random() * 0.2 - 0.1);

            // Have not moved pieces should better move
            if (!mover.hasMoved())
                candidate.addValue(0.5);

            // Prefer moves near to the center of opponents pieces
            double distance = Math.sqrt(Math.pow(candidate.getTx() - avgX, 2) + Math.pow(candidate.getTy() - avgY, 2));
            // maxDistance is about 14.14, the board diagonal; the bonus runs from 2 at distance 0
            // down to 0 at the full diagonal.
            double maxDistance = Math.sqrt(100 + 100);
            candidate.addValue((maxDistance - distance) / (maxDistance / 2));

            // Miners prefer moves near the center of not yet moved hostile pieces
            if (enemyMines && mover.getType() == PieceType.MINEUR)
                candidate.addValue((maxDistance -
                        Math.sqrt(Math.pow(
                                candidate.getTx() - avgMineX, 2) + Math.pow(
                                candidate.getTy() - avgMineY, 2))) / (maxDistance / 2));

            // Prefer the own Spy being near the known enemy Marshal
            Piece enemyMarshal;
            // Only moves of the spy get this bonus, rated by where the spy lands.
            if ((enemyMarshal = findPiece(scene.getColor(enemyColor), PieceType.MAARSCHALK)) != null
                    && enemyMarshal.isKnownByOpponent()) {
                if (mover.getType() == PieceType.SPION) {
                    candidate.addValue((maxDistance - Math.sqrt(
                            Math.pow(candidate.getTx() - enemyMarshal.getX(), 2) + Math.pow(
                                    candidate.getTy() - enemyMarshal.getY(), 2))) / (maxDistance / 2));
                }
            }

            // Kill (more..), lose piece, make bomb safe
            Piece toField = grid.getAt(candidate.getTx(), candidate.getTy());
            CatchResult fightResult = null;
            // Fight outcomes are scored only against revealed targets.
            if (toField != null && toField.isKnownByOpponent() ) {
                fightResult = Rules.fight(mover.getType(), toField.getType());
                switch (fightResult) {
                    case INVALID: // Should not be possible
                        candidate.addValue(9.9999999999E10);
                        assert false;
                        break;
                    case WIN:
                        candidate.addValue(9.9999999999E10);
                        break;
                    case BOTHDIE:
                        candidate.addValue(-20);
                        break;
                    case KILL:
                        // Prefer high-value opponent pieces
                        candidate.addValue(10.0 + toField.getType().getRating());
                        break;
                    case SUICIDE:
                        // We die
                        candidate.addValue(-400.0);
                        break;
                    case NONE:
                        break;
                    default:
                        assert false;
                }
            }
            // Unknown target: penalize by the estimated risk of dying
            if (toField != null && !toField.isKnownByOpponent()) {
                candidate.addValue(-calcDieChance(chances, mover.getType()));
            }
            double revealedValue;
            // A revealed mover scores +1 here, an unrevealed one -1.
            if (candidate.getWho().isKnownByOpponent())
                revealedValue = 1.0;
            else
                revealedValue = -1.0;
            candidate.addValue(revealedValue);


            // With a known fight and a revealed mover, WIN gives +1 and any other result -1;
            // otherwise the value above is added a second time.
            if (fightResult != null && candidate.getWho().isKnownByOpponent()) {
                if (fightResult == CatchResult.WIN)
                    revealedValue = 1.0;
                else
                    revealedValue = -1.0;
            }
            candidate.addValue(revealedValue);

            // Prefer attacking unknown, unmoved pieces, more so next to known hostile bombs
            if (toField != null && !toField.isKnownByOpponent() && !toField.hasMoved()) {
                int xx = candidate.getTx(), yy = candidate.getTy();
                // getPieceOrNull keeps edge and lake neighbours from being read.
                Piece neighbour = getPieceOrNull(grid, xx-1, yy);
                if (neighbour != null && neighbour.isKnownByOpponent() && neighbour.getColor() != botColor
                    && neighbour.getType() == PieceType.BOM)
                    candidate.addValue(0.1);
                neighbour = getPieceOrNull(grid, xx+1, yy);
                if (neighbour != null && neighbour.isKnownByOpponent() && neighbour.getColor() != botColor
                    && neighbour.getType() == PieceType.BOM)
                    candidate.addValue(0.1);
                neighbour = getPieceOrNull(grid, xx, yy-1);
                if (neighbour != null && neighbour.isKnownByOpponent() && neighbour.getColor() != botColor
                    && neighbour.getType() == PieceType.BOM)
                    candidate.addValue(0.1);
                neighbour = getPieceOrNull(grid, xx, yy+1);
                if (neighbour != null && neighbour.isKnownByOpponent() && neighbour.getColor() != botColor
                    && neighbour.getType() == PieceType.BOM)
                    candidate.addValue(0.1);
                candidate.addValue(1.0);
            }

            // Moving valuable pieces is less preferred
            candidate.addValue(-candidate.getWho().getType().getRating() / 2.0);

            // Avoid making already done moves
            Move move = candidate.getMove();
            // Each earlier bot move ending on the same field subtracts 1, so repeated targets
            // accumulate.
            for (Move historyMove : botHistory) {
                if (historyMove.getTx() == move.getTx() && historyMove.getTy() == move.getTy()) {
                    candidate.addValue(-1.0);
                }
            }
            // Avoid moving the piece back to fields it already visited
            for (Move historyMove : mover.getHistory()) {
                if (historyMove.getTx() == move.getTx() && historyMove.getTy() == move.getTy()) {
                    candidate.addValue(-2.0);
                }
            }
        }

        // Find best move
        Double moveValue = -9999999.0;
        PieceMove moveChoice = null;
        for (PieceMove candidate : validMoves) {
            Double value = candidate.getValue();
            if (value == null)
                continue;
            // Strict > keeps the first of equally scored moves.
            if (value > moveValue) {
                moveValue = value;
                moveChoice = candidate;
            }
        }
        return moveChoice;

    }

}
