package game.database;

import java.math.BigInteger;

/**
 * The player's credits, starting at zero.
 */
public class PlayerModel implements DatabaseModel {

    /**
     * BigInteger, so the sum never overflows.
     */
    private BigInteger credits = BigInteger.ZERO;

    public BigInteger getCredits() {
        return this.credits;
    }

    public void setCredits(BigInteger credits) {
        this.credits = credits;
    }

    /**
     * A negative amount subtracts, and nothing keeps the total at or above zero.
     */
    public void addCredits(int credits) {
        this.credits = this.credits.add(BigInteger.valueOf(credits));
    }

    /**
     * @return the credits as shown next to the coin icon
     */
    public String getFormattedCredits() {
        return this.credits.toString();
    }
}
