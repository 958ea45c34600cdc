/*
 * Drives the other mod's procedures through Launcher.execute against an in-memory level, checking
 * that each of the three idledeathgamble procedures is held back while its owner is alone in the
 * domain, and runs once a living occupant appears. buildDomain gives each test a fresh level. runs
 * ticks the server before each call so that tick-based spacing sees time pass, then reads the
 * level's ran list to tell whether the procedure body ran.
 */
package com.evtenor.noselfishhakari;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.loading.Launcher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every call goes through the loader stand-in, so the mixins act only as the config weaves them. */
final class NoSelfishHakariTest {
	/**
	 * Simple class names under cursedfate.procedures, which Launcher.execute loads through its
	 * weaving class loader.
	 */
	private static final String SLOT_ROLL = "IdleDeathGambleOnEffectActiveTickProcedure";
	private static final String SURE_HIT = "SureHitEffectInDomainAreaProcedure";
	private static final String ROLLING = "IdleDeathGambleEntityOnTickProcedure";
	private static final String WARNING = "action bar: You need another entity in your domain to roll.";

	private ServerLevel level;
	private ServerPlayer owner;
	private Entity domain;
	private Entity rolling;

	/**
	 * An idledeathgamble owner alone in its domain, with its rolling entity beside it: the owner, the
	 * domain and the rolling entity are all living, and none of them is an occupant.
	 */
	@BeforeEach
	void buildDomain() {
		level = new ServerLevel();
		owner = level.add(new ServerPlayer(0, 0, 0));
		owner.getPersistentData().putString("DomainID", "idledeathgamble");
		domain = spawn("cursedfate:domain_expansion_entity", 0, 0, 0);
		// Ties the domain to its owner by the owner's UUID string; the broken-owner test
		// overwrites this tag with values that are not UUIDs.
		domain.getPersistentData().putString("CurrentDomainOwner", owner.m_20149_());
		// The rolling entity is living and inside the domain, yet each wait test's first assertion
		// shows that it does not count as an occupant.
		rolling = spawn("cursedfate:idle_death_gamble_entity", 2, 0, 0);
	}

	private Entity spawn(String type, double x, double y, double z) {
		return level.add(new LivingEntity(EntityType.of(type), x, y, z));
	}

	/** Tells whether the procedure's body ran on the next server tick. */
	private boolean runs(String procedure, Entity entity) throws Exception {
		// Ticking first advances the server counter that the 40-tick warning spacing is measured
		// against; clearing afterwards leaves only this call's trace.
		level.m_7654_().tick();
		level.ran.clear();
		Launcher.execute(procedure, level, entity);
		return !level.ran.isEmpty();
	}

	private void assertWaitsForAnOccupant(String procedure, Entity entity) throws Exception {
		assertFalse(runs(procedure, entity));
		// The pig at (15,15,15) is about 26 blocks from the origin, which counts as inside; the
		// pig at (26,26,0) in the occupant test is about 36.8 away, which does not.
		spawn("minecraft:pig", 15, 15, 15);
		assertTrue(runs(procedure, entity));
	}

	@Test
	void startConstructsTheModThatModsTomlDeclares() throws Exception {
		Launcher.start();
		// MODS is static and start returns early once it has run, so this holds whichever test
		// started the launcher first.
		assertTrue(Launcher.MODS.stream().anyMatch(NoSelfishHakariMod.class::isInstance));
	}

	@Test
	void slotRollWaitsForAnOccupant() throws Exception {
		assertWaitsForAnOccupant(SLOT_ROLL, owner);
	}

	@Test
	void sureHitWaitsForAnOccupant() throws Exception {
		assertWaitsForAnOccupant(SURE_HIT, domain);
	}

	@Test
	void rollingAnimationWaitsForAnOccupant() throws Exception {
		assertWaitsForAnOccupant(ROLLING, rolling);
	}

	@Test
	void cancelRemovesRollingVfxAndWarnsOnlyAPlayerOwnerAtMostEvery40Ticks() throws Exception {
		List<Entity> vfx = List.of(spawn("cursedfate:slot_machine_animation_2", 5, 0, 0),
				spawn("cursedfate:hakari_domain_anim", 0, 5, 0), spawn("cursedfate:hakaridomainanim_b", 0, 0, 5));
		// An animation of the same kind, but 40 blocks away, must outlive the cancel, as must the
		// rolling entity 2 blocks away.
		Entity far = spawn("cursedfate:slot_machine_animation", 40, 0, 0);
		runs(SLOT_ROLL, owner);
		assertTrue(vfx.stream().allMatch(Entity::m_213877_));
		assertFalse(rolling.m_213877_() || far.m_213877_());
		// With the slot roll on tick 1, this loop leaves the counter at 39, so sure-hit runs on
		// tick 40 and rolling on tick 41. The expected lists then require a warning on tick 1,
		// none on tick 40 (39 ticks later) and a second on tick 41 (40 ticks later).
		for (int tick = 2; tick < 40; tick++) {
			level.m_7654_().tick();
		}
		runs(SURE_HIT, domain);
		assertEquals(List.of(WARNING), owner.received);
		runs(ROLLING, rolling);
		assertEquals(List.of(WARNING, WARNING), owner.received);
		// Once the owner is a spectator, it no longer counts as an occupant of a non-player
		// caster's domain, so the caster's slot roll is still held back.
		owner.setSpectator(true);
		Entity caster = spawn("cursedfate:sorcerer", 0, 0, 0);
		caster.getPersistentData().putString("DomainID", "idledeathgamble");
		domain.getPersistentData().putString("CurrentDomainOwner", caster.m_20149_());
		assertFalse(runs(SLOT_ROLL, caster));
	}

	@Test
	void onlyALivingOtherEntityInsideTheSphereIsAnOccupant() throws Exception {
		for (Runnable notOccupant : List.<Runnable>of(
				() -> level.add(new ServerPlayer(3, 0, 0)).setSpectator(true),
				() -> spawn("cursedfate:vfx_cleave", 3, 0, 0),
				() -> spawn("minecraft:pig", 3, 0, 0).m_146870_(),
				() -> spawn("minecraft:pig", 26, 26, 0))) {
			// Rebuilds the level each round, so an earlier non-occupant does not linger into the
			// next case.
			buildDomain();
			notOccupant.run();
			assertFalse(runs(SLOT_ROLL, owner));
		}
	}

	@Test
	void otherDomainsBrokenOwnersAndFarRollingEntitiesFallThrough() throws Exception {
		// An empty or unparsable owner id lets the body run rather than holding it back.
		for (String badOwner : List.of("", "not-a-uuid")) {
			domain.getPersistentData().putString("CurrentDomainOwner", badOwner);
			assertTrue(runs(SURE_HIT, domain));
		}
		domain.getPersistentData().putString("CurrentDomainOwner", owner.m_20149_());
		// A rolling animation 70 blocks out is too far from the domain to be held back.
		assertTrue(runs(ROLLING, spawn("cursedfate:slot_machine_animation", 70, 0, 0)));
		// Once the owner's domain is not idledeathgamble, none of the three procedures is held
		// back, even with no occupant.
		owner.getPersistentData().putString("DomainID", "malevolentshrine");
		assertTrue(runs(SLOT_ROLL, owner));
		assertTrue(runs(SURE_HIT, domain));
		assertTrue(runs(ROLLING, rolling));
	}
}
