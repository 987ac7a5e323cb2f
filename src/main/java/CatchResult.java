/**
 * Outcomes of one fight, scored by the move selection; Board.putAt lets a piece replace an
 * occupant only on KILL.
 */
public enum CatchResult {
    INVALID,
    WIN,
    BOTHDIE,
    KILL,
    SUICIDE,
    NONE,
}
