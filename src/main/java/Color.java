/**
 * The two player sides; opponentColor returns BLUE for RED and RED for anything else, including
 * null.
 */
public enum Color {
    RED, BLUE;

    public static Color opponentColor(Color o) {
        if (o == RED) return BLUE;
        return RED;
    }

}
