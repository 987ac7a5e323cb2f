/**
 * The target square of a move: column tx and row ty, 0..9 each.
 */
public class Move {
  final int tx, ty;

  public Move(int tx, int ty) {
    this.tx = tx;
    this.ty = ty;
  }

  public int getTx() {
    return tx;
  }

  public int getTy() {
    return ty;
  }
}
