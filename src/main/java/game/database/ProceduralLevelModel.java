/*
 * Holds the distance in meters for procedural levels, starting at zero, and prints it as that
 * float's string form.
 */
package game.database;

public class ProceduralLevelModel implements DatabaseModel {
    private float meters;

    public ProceduralLevelModel() {
        this.meters = 0;
    }

    @Override
    public String toString() {
        return String.valueOf(this.meters);
    }

    public void setMeters(float meters) {
        this.meters = meters;
    }

    public float getMeters() {
        return this.meters;
    }
}
