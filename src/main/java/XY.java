/**
 * A square on the board: column x and row y, 0..9 each.
 */
public class XY {
  final int x, y;

  public XY(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
