/*
 * Boots Mixin with itself as the service, then builds the mod entry points and weaves the
 * cursedfate classes. start runs once per JVM: it registers each config that the manifest's
 * MixinConfigs lists, collects the modId values from mods.toml, and constructs each class under
 * the mod's root whose Mod annotation names one of them. Mixin hands its transformer factory to
 * offer, and WEAVER passes each cursedfate class it loads through that transformer before defining
 * it. start must therefore run before any such class loads, which execute ensures. The property
 * map is static, so both service instances share one state.
 */
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Stand-in for the mixin side of Forge's loader: starts the mod and weaves the other mod's classes,
 * and serves Mixin as its service.
 */
public final class Launcher extends MixinServiceAbstract
		implements IClassBytecodeProvider, IGlobalPropertyService {
	/** Shared, since ServiceLoader makes one instance for each of the two services. */
	private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
	/** The constructed mod entry points. */
	public static final List<Object> MODS = new ArrayList<>();
	private static IMixinTransformer transformer;

	/** Defines the other mod's classes itself, child-first, since its parent holds them unwoven. */
	private static final ClassLoader WEAVER = new ClassLoader(Launcher.class.getClassLoader()) {
		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.startsWith("cursedfate.")) {
				return super.loadClass(name, resolve);
			}
			Class<?> type = findLoadedClass(name);
			if (type == null) {
				try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
					type = defineClass(name, bytes, 0, bytes.length);
				} catch (IOException ex) {
					throw new ClassNotFoundException(name, ex);
				}
			}
			return type;
		}
	};

	private record Key(String name) implements IPropertyKey {
	}

	/**
	 * Starts once per JVM, as the loader does; the mod's folder is where its mods.toml lies, and the
	 * manifest there names its mixin configs.
	 */
	public static synchronized void start() throws Exception {
		if (transformer != null) {
			return;
		}
		Path root = Path.of(WEAVER.getResource("META-INF/mods.toml").toURI()).getParent().getParent();
		MixinBootstrap.init();
		try (InputStream in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
			for (String config : new Manifest(in).getMainAttributes().getValue("MixinConfigs").split(",")) {
				Mixins.addConfiguration(config.trim());
			}
		}
		List<String> ids = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
				.matcher(Files.readString(root.resolve("META-INF/mods.toml"))).results()
				.map(modId -> modId.group(1)).toList();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
				String name = root.relativize(file).toString().replace(File.separatorChar, '.');
				Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, WEAVER.getParent());
				Mod mod = type.getAnnotation(Mod.class);
				if (mod != null && ids.contains(mod.value())) {
					MODS.add(type.getDeclaredConstructor().newInstance());
				}
			}
		}
	}

	/** Calls a procedure of the other mod through its woven class, at the entity's position. */
	public static void execute(String procedure, LevelAccessor world, Entity entity) throws Exception {
		start();
		WEAVER.loadClass("cursedfate.procedures." + procedure)
				.getMethod("execute", LevelAccessor.class, double.class, double.class, double.class, Entity.class)
				.invoke(null, world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
	}

	/** Ticks an idledeathgamble domain with its owner alone, then with a visitor. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("constructed: " + MODS);
		ServerLevel level = new ServerLevel();
		ServerPlayer owner = level.add(new ServerPlayer(0, 64, 0));
		owner.getPersistentData().putString("DomainID", "idledeathgamble");
		Entity domain = level.add(new LivingEntity(EntityType.of("cursedfate:domain_expansion_entity"), 0, 64, 0));
		domain.getPersistentData().putString("CurrentDomainOwner", owner.m_20149_());
		for (String round : List.of("owner alone", "with a visitor")) {
			Entity animation = level.add(new Entity(EntityType.of("cursedfate:slot_machine_animation"), 3, 64, 0));
			level.m_7654_().tick();
			level.ran.clear();
			execute("IdleDeathGambleOnEffectActiveTickProcedure", level, owner);
			execute("SureHitEffectInDomainAreaProcedure", level, domain);
			execute("IdleDeathGambleEntityOnTickProcedure", level, animation);
			System.out.println(round + ": ran " + level.ran + ", animation removed: " + animation.m_213877_()
					+ ", owner told " + owner.received);
			level.add(new LivingEntity(EntityType.of("minecraft:pig"), 10, 64, 10));
		}
	}

	@Override
	public void offer(IMixinInternal internal) {
		super.offer(internal);
		if (internal instanceof IMixinTransformerFactory factory && transformer == null) {
			transformer = factory.createTransformer();
		}
	}

	/** Moves on to the DEFAULT phase at once, as the loader does at start-up: configs belong to it. */
	@Override
	public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
		super.wire(phase, phaseConsumer);
		phaseConsumer.accept(Phase.DEFAULT);
	}

	@Override
	public String getName() {
		return "Launcher";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	/** Mixin loads classes only for config plug-ins, error handlers and extensions: this mod has none. */
	@Override
	public IClassProvider getClassProvider() {
		return null;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public List<String> getPlatformAgents() {
		return List.of();
	}

	@Override
	public ContainerHandleVirtual getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return WEAVER.getResourceAsStream(name);
	}

	@Override
	public ClassNode getClassNode(String name) throws IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
		ClassNode node = new ClassNode();
		new ClassReader(getResourceAsStream(name.replace('.', '/') + ".class"))
				.accept(node, ClassReader.EXPAND_FRAMES);
		return node;
	}

	@Override
	public IPropertyKey resolveKey(String name) {
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key) {
		return (T) PROPERTIES.get(key);
	}

	@Override
	public void setProperty(IPropertyKey key, Object value) {
		PROPERTIES.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key, T defaultValue) {
		return (T) PROPERTIES.getOrDefault(key, defaultValue);
	}

	@Override
	public String getPropertyString(IPropertyKey key, String defaultValue) {
		return Objects.toString(PROPERTIES.get(key), defaultValue);
	}
}
