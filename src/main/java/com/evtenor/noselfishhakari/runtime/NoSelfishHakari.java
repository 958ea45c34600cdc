/*
 * Decides on the server whether an Idle Death Gamble procedure may run. Three public gates start
 * from a caster, a domain or a nearby entity and each resolves a domain and its owner. All three
 * then share shouldGate, which looks for a qualifying living entity inside the domain. When it
 * finds none, shouldGate discards rolling-animation entities and sends the owner a throttled
 * warning before returning true. Every gate returns false without side effects off a ServerLevel
 * or on a null entity. LAST_WARNINGS is the only state kept between calls.
 */
package com.evtenor.noselfishhakari.runtime;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class NoSelfishHakari {
	private static final String IDLE_DEATH_GAMBLE_DOMAIN = "idledeathgamble";
	private static final String CURRENT_DOMAIN_OWNER = "CurrentDomainOwner";
	private static final String DOMAIN_ID = "DomainID";
	private static final Component NEED_OCCUPANT_MESSAGE = Component.m_237113_(
			"You need another entity in your domain to roll.");
	/**
	 * Serves as the half-width of the occupant box and as the radius of the sphere test, giving
	 * radiusSqr 729.
	 */
	private static final double DOMAIN_RADIUS = 27.0D;
	/**
	 * This is the minimum number of server ticks between two warnings to the same player.
	 */
	private static final int WARNING_INTERVAL_TICKS = 40;
	/**
	 * Stores the last warning tick per player UUID. It lives as long as the class and is pruned
	 * only in sendNeedOccupantMessage.
	 */
	private static final Map<UUID, Long> LAST_WARNINGS = new HashMap<>();

	private NoSelfishHakari() {
	}

	/**
	 * The closest domain_expansion_entity whose CurrentDomainOwner equals the caster's UUID string
	 * is checked. Without such a domain shouldGate receives null and returns false.
	 */
	public static boolean shouldCancelSlotRoll(LevelAccessor world, Entity caster) {
		if (!(world instanceof ServerLevel level) || caster == null) {
			return false;
		}

		if (!IDLE_DEATH_GAMBLE_DOMAIN.equals(caster.getPersistentData().m_128461_(DOMAIN_ID))) {
			return false;
		}

		Entity domain = findOwnedDomain(level, caster);
		return shouldGate(level, domain, caster);
	}

	public static boolean shouldCancelSureHitRoll(LevelAccessor world, Entity domain) {
		if (!(world instanceof ServerLevel level) || domain == null) {
			return false;
		}

		Entity owner = getEntity(level, domain.getPersistentData().m_128461_(CURRENT_DOMAIN_OWNER));
		return shouldGate(level, domain, owner);
	}

	/**
	 * The passed entity is not a domain, so the closest domain within the 64.0 margin whose owner
	 * holds the idledeathgamble DomainID is used.
	 */
	public static boolean shouldCancelRollingVfx(LevelAccessor world, Entity rollingEntity) {
		if (!(world instanceof ServerLevel level) || rollingEntity == null) {
			return false;
		}

		Entity domain = findNearestIdleDeathGambleDomain(level, rollingEntity);
		if (domain == null) {
			return false;
		}

		Entity owner = getEntity(level, domain.getPersistentData().m_128461_(CURRENT_DOMAIN_OWNER));
		return shouldGate(level, domain, owner);
	}

	/**
	 * Returns true only when the domain and owner exist, the owner's DomainID is idledeathgamble
	 * and no occupant qualifies. The VFX removal and the warning happen here, before the caller
	 * cancels.
	 */
	private static boolean shouldGate(ServerLevel level, Entity domain, Entity owner) {
		if (domain == null || owner == null
				|| !IDLE_DEATH_GAMBLE_DOMAIN.equals(owner.getPersistentData().m_128461_(DOMAIN_ID))) {
			return false;
		}

		if (hasValidOccupant(level, domain, owner)) {
			return false;
		}

		removeRollingVfx(level, domain);
		sendNeedOccupantMessage(level, owner);
		return true;
	}

	private static Entity findOwnedDomain(ServerLevel level, Entity owner) {
		// The scan box is the owner's box with a 64.0 margin, so a domain farther away is never
		// found.
		AABB scanBox = owner.m_20191_().m_82400_(64.0D);
		return level.m_6443_(Entity.class, scanBox,
				domain -> isCursedFateEntity(domain, "domain_expansion_entity")
						&& owner.m_20149_().equals(domain.getPersistentData().m_128461_(CURRENT_DOMAIN_OWNER)))
				.stream()
				.min(Comparator.comparingDouble(domain -> domain.m_20280_(owner)))
				.orElse(null);
	}

	private static Entity findNearestIdleDeathGambleDomain(ServerLevel level, Entity entity) {
		AABB scanBox = entity.m_20191_().m_82400_(64.0D);
		return level.m_6443_(Entity.class, scanBox, domain -> {
			if (!isCursedFateEntity(domain, "domain_expansion_entity")) {
				return false;
			}

			Entity owner = getEntity(level, domain.getPersistentData().m_128461_(CURRENT_DOMAIN_OWNER));
			return owner != null && IDLE_DEATH_GAMBLE_DOMAIN.equals(owner.getPersistentData().m_128461_(DOMAIN_ID));
		}).stream()
				.min(Comparator.comparingDouble(domain -> domain.m_20280_(entity)))
				.orElse(null);
	}

	private static boolean hasValidOccupant(ServerLevel level, Entity domain, Entity owner) {
		// The box is only a coarse prefilter. The squared-distance test below trims it to a
		// sphere, so an entity near a box corner, about 46.8 from the centre, is still excluded.
		AABB scanBox = new AABB(
				domain.m_20185_() - DOMAIN_RADIUS,
				domain.m_20186_() - DOMAIN_RADIUS,
				domain.m_20189_() - DOMAIN_RADIUS,
				domain.m_20185_() + DOMAIN_RADIUS,
				domain.m_20186_() + DOMAIN_RADIUS,
				domain.m_20189_() + DOMAIN_RADIUS);

		double radiusSqr = DOMAIN_RADIUS * DOMAIN_RADIUS;
		for (LivingEntity candidate : level.m_6443_(LivingEntity.class, scanBox, Entity::m_6084_)) {
			// Because the owner is matched by UUID and skipped, the caster alone can never satisfy
			// the check.
			if (candidate.m_20148_().equals(owner.m_20148_()) || candidate.m_213877_()) {
				continue;
			}
			if (candidate.m_20280_(domain) > radiusSqr) {
				continue;
			}
			if (candidate instanceof Player player && player.m_5833_()) {
				continue;
			}
			// Any domain, VFX or rolling type from the target namespace that is a LivingEntity
			// would otherwise count as an occupant, and that could include the domain entity
			// itself.
			if (isDomainOrVfxEntity(candidate) || isHakariRollingEntity(candidate)) {
				continue;
			}
			return true;
		}

		return false;
	}

	private static boolean isDomainOrVfxEntity(Entity entity) {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (key == null || !"cursedfate".equals(key.m_135827_())) {
			return false;
		}

		// The test matches substrings of the lower-cased path, so any type with domain anywhere in
		// its name, or vfx as a prefix or _vfx inside it, is excluded.
		String path = key.m_135815_().toLowerCase(Locale.ROOT);
		return path.contains("domain") || path.startsWith("vfx") || path.contains("_vfx");
	}

	private static boolean isCursedFateEntity(Entity entity, String path) {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		return key != null
				&& "cursedfate".equals(key.m_135827_())
				&& path.equals(key.m_135815_());
	}

	private static void removeRollingVfx(ServerLevel level, Entity domain) {
		// The domain's own box is grown by DOMAIN_RADIUS, so this area differs from the
		// centre-based box in hasValidOccupant.
		AABB scanBox = domain.m_20191_().m_82400_(DOMAIN_RADIUS);
		for (Entity entity : level.m_6443_(Entity.class, scanBox, NoSelfishHakari::isRemovableHakariRollingVfx)) {
			if (!entity.m_213877_()) {
				entity.m_146870_();
			}
		}
	}

	private static boolean isHakariRollingEntity(Entity entity) {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (key == null || !"cursedfate".equals(key.m_135827_())) {
			return false;
		}

		String path = key.m_135815_().toLowerCase(Locale.ROOT);
		// These are the same prefixes as isRemovableHakariRollingVfx plus the exact
		// idle_death_gamble_entity type, which is ignored as an occupant but never discarded.
		return path.startsWith("slot_machine_animation")
				|| path.startsWith("hakari_domain_anim")
				|| path.startsWith("hakaridomainanim")
				|| path.equals("idle_death_gamble_entity");
	}

	private static boolean isRemovableHakariRollingVfx(Entity entity) {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (key == null || !"cursedfate".equals(key.m_135827_())) {
			return false;
		}

		String path = key.m_135815_().toLowerCase(Locale.ROOT);
		return path.startsWith("slot_machine_animation")
				|| path.startsWith("hakari_domain_anim")
				|| path.startsWith("hakaridomainanim");
	}

	private static void sendNeedOccupantMessage(ServerLevel level, Entity owner) {
		if (!(owner instanceof ServerPlayer player)) {
			return;
		}

		long now = level.m_7654_().m_129921_();
		UUID playerId = player.m_20148_();
		long last = LAST_WARNINGS.getOrDefault(playerId, 0L);
		// A player with no entry defaults to 0 and is always warned. For example, with the last
		// warning at tick 100, tick 130 leaves a gap of 30, under 40, so nothing is sent, while
		// tick 140 sends the message and stores 140.
		if (last > 0L && now - last < WARNING_INTERVAL_TICKS) {
			return;
		}

		LAST_WARNINGS.put(playerId, now);
		// Pruning runs only once the map holds more than 256 players and drops entries more than
		// 12000 ticks old, so the map stays large while all its entries are recent.
		if (LAST_WARNINGS.size() > 256) {
			LAST_WARNINGS.entrySet().removeIf(entry -> now - entry.getValue() > 12000L);
		}

		player.m_5661_(NEED_OCCUPANT_MESSAGE, true);
	}

	private static Entity getEntity(ServerLevel level, String uuidText) {
		try {
			// Null, blank or malformed text yields null because UUID.fromString throws
			// IllegalArgumentException. Callers then see no owner, and shouldGate returns false.
			return uuidText == null || uuidText.isBlank() ? null : level.m_8791_(UUID.fromString(uuidText));
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
