/**
 * Pairs a piece with a target square, copying the piece's square as the from-coordinates when
 * built, so later moves of that piece leave them unchanged. addValue adds up a score that stays
 * null until its first call.
 */
public class PieceMove {
  final int fx, fy;
  final int tx, ty;
  final Piece who;
  Double value;

  public PieceMove(Piece who, Move to) {
    this.who = who;

    fx = who.getX();
    fy = who.getY();

    tx = to.getTx();
    ty = to.getTy();
  }

  public void addValue(double v) {
    // NaN check
    assert v == v;

    if (value == null) {
      value = v;
    } else {
      value += v;
    }

    assert value == value;
  }

  public Move getMove() {
    return new Move(tx, ty);
  }

  public Double getValue() {
    return value;
  }

  public Piece getWho() {
    return who;
  }

  public int getFx() {
    return fx;
  }

  public int getFy() {
    return fy;
  }

  public int getTx() {
    return tx;
  }

  public int getTy() {
    return ty;
  }
}
