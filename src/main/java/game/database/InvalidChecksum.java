package game.database;

/**
 * Thrown when a stored row does not match its checksum, naming the item of that row.
 */
public class InvalidChecksum extends Exception {

    /**
     * Null unless the table that found the mismatch sets it.
     */
    private String playerItemId;

    public InvalidChecksum(String message) {
        super(message);
    }

    public void setPlayerItemId(String playerItemId) {
        this.playerItemId = playerItemId;
    }

    public String getPlayerItemId() {
        return this.playerItemId;
    }
}
