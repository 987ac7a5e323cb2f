/*
 * Holds one game piece: its square, type, color, whether the opponent knows its type, how often it
 * moved and whether it is alive. moveTo changes the square, counts the move and appends the target
 * to the piece's own history. duplicate copies square, type, color, knowledge and move count,
 * while the history and the alive flag start fresh.
 */
import java.util.ArrayList;
import java.util.List;

class Piece
{
	int x, y;
	PieceType type;
	boolean knownByOpponent;
	final Color color;
	int nMoves;
	boolean alive;
	List<Move> history;

	public Piece(int x, int y, PieceType type, Color color, boolean knownByOpponent, int nMoves)
	{
		alive = true;
		history = new ArrayList<Move>();

		this.x = x;
		this.y = y;
		this.type = type;
		this.color = color;
		this.knownByOpponent = knownByOpponent;
		this.nMoves = nMoves;
	}

	/**
	 * Compares square, type and color only; move count, knowledge, alive state and history are
	 * ignored.
	 */
	@Override
	public boolean equals(Object p)
	{
		assert type != PieceType.UNKNOWN;

		if (p instanceof Piece == false)
			return false;

		Piece q = (Piece)p;

		if (q.getX() != this.getX())
			return false;

		if (q.getY() != this.getY())
			return false;

		if (q.getType() != this.getType())
			return false;

		if (q.getColor() != this.getColor())
			return false;

		return true;
	}

	/**
	 * By assertion, a type may be set only while it is still UNKNOWN.
	 */
	public void setType(PieceType type)
	{
		assert this.type == PieceType.UNKNOWN;
		this.type = type;
	}

	public List<Move> getHistory()
	{
		return history;
	}

	public boolean isAlive()
	{
		return alive;
	}

	public void die()
	{
		alive = false;
	}

	public int getNMoves()
	{
		return nMoves;
	}

	public boolean hasMoved()
	{
		return nMoves > 0;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public PieceType getType()
	{
		return type;
	}

	public Character getTypeChar()
	{
		return type.getChar();
	}

	public Color getColor()
	{
		return color;
	}

	public boolean isKnownByOpponent()
	{
		return knownByOpponent;
	}

	public Piece duplicate()
	{
		return new Piece(x, y, type, color, knownByOpponent, nMoves);
	}

	public void setKnownByOpponent()
	{
		knownByOpponent = true;
	}

	/**
	 * Assertions require that the piece is neither VLAG nor BOM and that it moves along exactly
	 * one axis to a different square.
	 */
	public void moveTo(int x, int y)
	{
		assert type != PieceType.VLAG && type != PieceType.BOM;

		assert (x == this.x && y != this.y) || (x != this.x && y == this.y);

		this.x = x;
		this.y = y;

		// nMoves drives hasMoved.
		nMoves++;

		history.add(new Move(x, y));
	}
}
