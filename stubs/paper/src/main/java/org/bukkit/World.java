// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** One flat world: every block below GROUND is solid, the air above it empty. */
public class World {
    public static final int GROUND = 64;
    private static final double STEP = 0.05;

    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type, null);
    }

    /** Creates an entity of the type's class at the location, with the given UUID or a random one. */
    public Entity spawn(Location location, EntityType type, UUID uuid) {
        try {
            Entity entity = type.getEntityClass().getDeclaredConstructor().newInstance();
            entity.spawn(type, new Location(this, location.getX(), location.getY(), location.getZ()), uuid);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type, e);
        }
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** The first solid block on the line from start along its facing, within range. */
    public Block blockOnLine(Location start, double range) {
        Vector direction = start.getDirection();
        for (double t = 0; t <= range; t += STEP) {
            Location point = start.clone().add(direction.getX() * t, direction.getY() * t, direction.getZ() * t);
            if (point.getY() < GROUND) {
                return new Block(new Location(this, point.getBlockX(), point.getBlockY(), point.getBlockZ()));
            }
        }
        return null;
    }

    /**
     * Follows the ray until it meets a solid block, or an entity that the filter lets through, whose 0.6 x 1.8 box
     * grown by raySize holds a point of the ray. Fluids and passable blocks are not part of this world.
     */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidMode,
                                   boolean ignorePassable, double raySize, Predicate<? super Entity> filter) {
        for (double t = 0; t <= maxDistance; t += STEP) {
            double x = start.getX() + direction.getX() * t;
            double y = start.getY() + direction.getY() * t;
            double z = start.getZ() + direction.getZ() * t;
            if (y < GROUND) {
                return new RayTraceResult(null);
            }
            for (Entity entity : entities) {
                Location at = entity.getLocation();
                if (filter.test(entity) && Math.abs(x - at.getX()) <= 0.3 + raySize && Math.abs(z - at.getZ()) <= 0.3 + raySize
                        && y >= at.getY() - raySize && y <= at.getY() + 1.8 + raySize) {
                    return new RayTraceResult(entity);
                }
            }
        }
        return null;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        Bukkit.getServer().log("particles: " + count + " " + particle + " at " + location);
    }
}
