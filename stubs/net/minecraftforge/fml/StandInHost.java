// Stand-in for FML's mod loading and Minecraft's game loop (Forge 47 / Minecraft 1.20.1), not the real code: finds the mod as Forge does, fires its events in Forge's order and ticks one world.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInHost {
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft", "com/mojang", "net/minecraftforge",
            "org/spongepowered", "org/lwjgl", "example/");
    public static final EventBus MOD_BUS = (EventBus) FMLJavaModLoadingContext.get().getModEventBus();
    public static final List<Class<?>> subscribers = new ArrayList<>();
    public static Object mod;
    public static ServerLevel serverLevel;
    public static ServerPlayer serverPlayer;

    private StandInHost() {}

    /** Loads the mod once: construct it, register its subscribers, fire the registry and config events. */
    public static synchronized void boot() {
        if (mod != null) return;
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("no @Mod class on the classpath"));
        String modId = modClass.getAnnotation(Mod.class).value();
        try {
            ModLoadingContext.get().activeModId = modId;
            mod = modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing " + modClass, e);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || !s.modid().equals(modId)) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
            subscribers.add(c);
        }
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.f_256975_));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.f_257033_));
        for (ModConfig config : ModLoadingContext.get().configs()) MOD_BUS.post(new ModConfigEvent.Loading(config));
    }

    /** A fresh world: one server level with one player joined. */
    public static void joinWorld() {
        serverLevel = new ServerLevel();
        serverPlayer = new ServerPlayer(serverLevel);
        serverLevel.m_7967_(serverPlayer);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
    }

    /** One game tick: the client tick, then the server tick around the level's tick. */
    public static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        serverLevel.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public static void runTicks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Every class beside a META-INF/mods.toml on the classpath, the host's own packages left out. */
    private static List<Class<?>> modClasses() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                for (String name : classNames(toml)) {
                    if (HOST_PACKAGES.stream().anyMatch(name::startsWith) || name.endsWith("module-info.class")) continue;
                    try {
                        found.add(Class.forName(name.replace('/', '.').replaceAll("\\.class$", ""), false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // not loadable here: not part of the mod
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("scanning the classpath", e);
        }
        return found;
    }

    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class")).toList();
            }
        }
        Path base = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> paths = Files.walk(base)) {
            return paths.map(p -> base.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(n -> n.endsWith(".class")).toList();
        }
    }
}
