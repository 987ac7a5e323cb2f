/**
 * Lists the piece types with ids 0 to 11 plus UNKNOWN at -1, and converts between a type, its id
 * and one display character. getRating returns 12 minus the id, so VLAG rates 12.0 and SPION 2.0,
 * with BOM fixed at 11.5. getTypeForChar accepts either case and returns null for an unlisted
 * character.
 */
public enum PieceType {
  VLAG(0), MAARSCHALK(1), GENERAAL(2), KOLONEL(3), MAJOOR(4), KAPITEIN(5), LUITENANT(6), SERGEANT(7), MINEUR(8), VERKENNER(9), SPION(10), BOM(11), UNKNOWN(-1);

  final int id;

  private PieceType(int id) {
    this.id = id;
  }

  int getId() {
    return id;
  }

  double getRating() {
    assert this != UNKNOWN;

    if (this == BOM) {
      return 11.5;
    } else {
      return 12.0 - id;
    }
  }

  static PieceType getTypeForId(int id) {
    assert id != -1;

    // The array order matches the ids, so id 9 returns VERKENNER; -1 is excluded by assertion, and
    // any other value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
    return new PieceType[] { VLAG, MAARSCHALK, GENERAAL, KOLONEL, MAJOOR, KAPITEIN, LUITENANT, SERGEANT, MINEUR, VERKENNER, SPION, BOM }[id];
  }

  static PieceType getTypeForChar(char c) {
    switch (Character.toUpperCase(c)) {
    case 'V':
      return VLAG;
    case 'M':
      return MAARSCHALK;
    case 'G':
      return GENERAAL;
    case 'K':
      return KOLONEL;
    case 'J':
      return MAJOOR;
    case 'P':
      return KAPITEIN;
    case 'L':
      return LUITENANT;
    case 'S':
      return SERGEANT;
    case 'I':
      return MINEUR;
    case 'R':
      return VERKENNER;
    case 'O':
      return SPION;
    case 'B':
      return BOM;
    default:
      return null;
    }
  }

  char getChar() {
    assert this != UNKNOWN;

    switch (this) {
    case VLAG:
      return 'V';
    case MAARSCHALK:
      return 'M';
    case GENERAAL:
      return 'G';
    case KOLONEL:
      return 'K';
    case MAJOOR:
      return 'J';
    case KAPITEIN:
      return 'P';
    case LUITENANT:
      return 'L';
    case SERGEANT:
      return 'S';
    case MINEUR:
      return 'I';
    case VERKENNER:
      return 'R';
    case SPION:
      return 'O';
    case BOM:
      return 'B';
    }

    // Reached only for UNKNOWN when assertions are disabled.
    return '!';
  }
}
