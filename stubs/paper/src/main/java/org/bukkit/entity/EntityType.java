// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.entity;

/** Each type with the class its entities get; ARROW is the one type that is not alive. */
public enum EntityType {
    /**
     * getEntityClass gives Mob, Zombie, Guardian or Entity for many types here, where Paper gives
     * their own interface (Creeper, ZombieVillager, ElderGuardian, Arrow), so instanceof checks on
     * those narrower types fail.
     */
    CREEPER(Mob.class),
    SKELETON(Skeleton.class),
    SPIDER(Mob.class),
    ZOMBIE(Zombie.class),
    SLIME(Slime.class),
    GHAST(Mob.class),
    ZOMBIFIED_PIGLIN(PigZombie.class),
    ENDERMAN(Mob.class),
    CAVE_SPIDER(Mob.class),
    SILVERFISH(Mob.class),
    BLAZE(Mob.class),
    MAGMA_CUBE(MagmaCube.class),
    BAT(Mob.class),
    WITCH(Mob.class),
    ENDERMITE(Mob.class),
    GUARDIAN(Guardian.class),
    SHULKER(Mob.class),
    PIG(Pig.class),
    SHEEP(Mob.class),
    COW(Mob.class),
    CHICKEN(Mob.class),
    SQUID(Mob.class),
    WOLF(Wolf.class),
    MUSHROOM_COW(Mob.class),
    OCELOT(Mob.class),
    HORSE(Mob.class),
    RABBIT(Mob.class),
    POLAR_BEAR(Mob.class),
    LLAMA(Mob.class),
    PARROT(Mob.class),
    VILLAGER(Mob.class),
    TURTLE(Mob.class),
    PHANTOM(Mob.class),
    DROWNED(Drowned.class),
    DOLPHIN(Mob.class),
    PANDA(Mob.class),
    PILLAGER(Mob.class),
    RAVAGER(Mob.class),
    TRADER_LLAMA(Mob.class),
    STRIDER(Mob.class),
    HOGLIN(Mob.class),
    PIGLIN(Piglin.class),
    PIGLIN_BRUTE(PiglinBrute.class),
    AXOLOTL(Mob.class),
    GLOW_SQUID(Mob.class),
    GOAT(Mob.class),
    FROG(Mob.class),
    ALLAY(Mob.class),
    WARDEN(Warden.class),
    ELDER_GUARDIAN(Guardian.class),
    EVOKER(Evoker.class),
    STRAY(Stray.class),
    VEX(Vex.class),
    VINDICATOR(Mob.class),
    ZOMBIE_VILLAGER(Zombie.class),
    BEE(Mob.class),
    FOX(Mob.class),
    WITHER_SKELETON(Mob.class),
    HUSK(Husk.class),
    PUFFERFISH(PufferFish.class),
    PLAYER(Player.class),
    ARROW(Entity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return entityClass != null && LivingEntity.class.isAssignableFrom(entityClass);
    }
}
