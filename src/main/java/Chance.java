/**
 * Pairs a piece type with its share of the opponent's remaining unknown pieces, which calcChances
 * computes as that type's count divided by one plus the total count.
 */
class Chance {

    PieceType type;
    double chance;

    Chance (PieceType t, double c) {

        type = t;
        chance = c;

    }

    PieceType getType() {
        return type;
    }

    double getChance() {
        return chance;
    }

}
