/*
 * Holds a mob's health, movement speed and display name, set once in the constructor and only read
 * afterwards through getters.
 */
package me.midedor.summonfriendlymob;

public class MobSettings {
    private final double health;
    private final double movementSpeed;
    private final String displayName;

    /**
     * Values are stored exactly as passed, with no range or null checks.
     */
    public MobSettings(double health, double movementSpeed, String displayName) {
        this.health = health;
        this.movementSpeed = movementSpeed;
        this.displayName = displayName;
    }

    public double getHealth() {
        return health;
    }

    public double getMovementSpeed() {
        return movementSpeed;
    }

    public String getDisplayName() {
        return displayName;
    }
}
