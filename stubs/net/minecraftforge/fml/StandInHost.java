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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInHost {
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft", "com/mojang", "net/minecraftforge",
            "org/spongepowered", "org/lwjgl", "example/");
    public static final EventBus MOD_BUS = (EventBus) FMLJavaModLoadingContext.get().getModEventBus();
    public static final List<Class<?>> subscribers = new ArrayList<>();
    public static final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    public static final List<KeyMapping> keyMappings = new ArrayList<>();
    public static Object mod;
    public static ServerLevel serverLevel;
    public static ServerPlayer serverPlayer;
    public static Minecraft minecraft;
    public static int mouseX, mouseY;
    /** The last camera angles and field of view that the viewport events gave. */
    public static ViewportEvent.ComputeCameraAngles angles;
    public static ViewportEvent.ComputeFov fov;
    /** The last frame's GuiGraphics. */
    public static GuiGraphics graphics;
    private static int heldButton = -1;
    /** Whether the last frame drew the local player's body and first-person hand (their Pre events not cancelled). */
    public static boolean playerDrawn, handDrawn;

    private StandInHost() {}

    /** Loads the mod once: construct it, register its subscribers, fire the registry and config events. */
    public static synchronized void boot() {
        if (mod != null) return;
        minecraft = new Minecraft();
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
        // Only these two registries get a RegisterEvent here; Forge fires one for each registry.
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.f_256975_));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.f_257033_));
        for (ModConfig config : ModLoadingContext.get().configs()) MOD_BUS.post(new ModConfigEvent.Loading(config));
        bootClient();
    }

    /** The MOD-bus client events: key mappings, overlays, model layers, shaders, then client setup. */
    private static void bootClient() {
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        MOD_BUS.post(keys);
        keyMappings.addAll(keys.mappings);
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent();
        MOD_BUS.post(overlayEvent);
        overlays.putAll(overlayEvent.aboveAll);
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        MOD_BUS.post(layers);
        layers.layers.forEach((id, def) -> minecraft.m_167973_().roots.put(id, def.get()));
        MOD_BUS.post(new RegisterShadersEvent(ResourceProvider.fromClassLoader(Thread.currentThread().getContextClassLoader())));
        MOD_BUS.post(new FMLClientSetupEvent());
    }

    /** A fresh world: one server level with one player joined, and the client's copy of both. */
    public static void joinWorld() {
        minecraft.m_91152_(null);
        serverLevel = new ServerLevel();
        serverPlayer = new ServerPlayer(serverLevel);
        serverLevel.m_7967_(serverPlayer);
        minecraft.f_91073_ = new ClientLevel(serverLevel);
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_);
        minecraft.f_91073_.m_7967_(minecraft.f_91074_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
    }

    /** Puts the player somewhere, on both sides. */
    public static void placePlayer(double x, double y, double z, float yaw, float pitch) {
        minecraft.f_91074_.m_7678_(x, y, z, yaw, pitch);
        serverPlayer.m_7678_(x, y, z, yaw, pitch);
    }

    /** One game tick: the client tick around its level's tick, then the server's; players are synced as the connection would. */
    public static void tick() {
        LocalPlayer lp = minecraft.f_91074_;
        // Copied straight across each tick, unchecked; in Minecraft the server receives moves as
        // packets and may reject them.
        serverPlayer.m_7678_(lp.m_20185_(), lp.m_20186_(), lp.m_20189_(), lp.m_146908_(), lp.m_146909_());
        serverPlayer.m_20260_(lp.m_6144_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        minecraft.f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        serverLevel.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        syncToClient();
    }

    /** What the server tells the client: the player's position after a server move, slots, cooldowns, health. */
    public static void syncToClient() {
        LocalPlayer lp = minecraft.f_91074_;
        lp.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), lp.m_146908_(), lp.m_146909_());
        for (int i = 0; i < serverPlayer.m_150109_().m_6643_(); i++) {
            lp.m_150109_().m_6836_(i, serverPlayer.m_150109_().m_8020_(i).m_41777_());
        }
        lp.m_150109_().f_35977_ = serverPlayer.m_150109_().f_35977_;
        lp.m_36335_().copyFrom(serverPlayer.m_36335_());
        lp.m_21153_(serverPlayer.m_21223_());
    }

    /** One frame: camera, viewport and level-stage events, the player, the HUD overlays, then the open screen. */
    public static void frame(float partialTick) {
        minecraft.partialTick = partialTick;
        LocalPlayer lp = minecraft.f_91074_;
        Camera camera = minecraft.f_91063_.m_109153_();
        camera.m_90575_(minecraft.f_91073_, lp, false, false, partialTick);
        minecraft.m_91290_().f_114358_ = camera;
        angles = new ViewportEvent.ComputeCameraAngles(lp.m_146908_(), lp.m_146909_(), 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        // Fixed at 70 here; Minecraft starts from the player's field-of-view option.
        fov = new ViewportEvent.ComputeFov(70.0);
        MinecraftForge.EVENT_BUS.post(fov);
        PoseStack view = new PoseStack(); // the world render's pose: the camera's pitch, then its yaw turned half round
        view.m_252781_(Axis.f_252529_.m_252977_(angles.getPitch()));
        view.m_252781_(Axis.f_252436_.m_252977_(angles.getYaw() + 180f));
        // Only two stages fire here; Forge fires more stages in each frame.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view, camera));
        }
        playerDrawn = !MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(lp));
        handDrawn = !MinecraftForge.EVENT_BUS.post(new RenderHandEvent());
        GuiGraphics g = graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        int w = minecraft.m_91268_().m_85445_(), h = minecraft.m_91268_().m_85446_();
        for (IGuiOverlay overlay : overlays.values()) {
            // This Pre event names no overlay, so cancelling it skips every overlay; Forge's event
            // carries the overlay being drawn.
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre())) overlay.render(new ForgeGui(), g, partialTick, w, h);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            screen.m_88315_(g, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(g));
        }
    }

    /** Ticks, with one frame after each. */
    public static void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
            // Always half a tick here; Minecraft's partial tick follows frame timing.
            frame(0.5f);
        }
    }

    /** A key press as Minecraft routes it: the InputEvent, then the open screen, else the key mappings. */
    public static void pressKey(int key) {
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_PRESS));
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_7933_(key, 0, 0);
        else KeyMapping.ALL.stream().filter(k -> k.keyCode() == key).forEach(KeyMapping::press);
    }

    public static void typeChar(char c) {
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_5534_(c, 0);
    }

    /** A mouse button at the mouse position: the InputEvent first (cancelable), then the open screen. */
    public static void mouseButton(int button, int action) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action))) return;
        heldButton = action == GLFW.GLFW_PRESS ? button : -1;
        Screen screen = minecraft.f_91080_;
        if (screen == null) return;
        if (action == GLFW.GLFW_PRESS) screen.m_6375_(mouseX, mouseY, button);
        else screen.m_6348_(mouseX, mouseY, button);
    }

    /** The mouse moves to a point; with a button held, the open screen gets the drag. */
    public static void moveMouse(int x, int y) {
        int dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (minecraft.f_91080_ != null && heldButton != -1) minecraft.f_91080_.m_7979_(x, y, heldButton, dx, dy);
    }

    /** A left click at a point of the screen. */
    public static void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
    }

    public static void runTicks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Every class beside a META-INF/mods.toml on the classpath, the host's own packages left out. */
    private static List<Class<?>> modClasses() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> found = new ArrayList<>();
        for (String name : modEntries()) {
            if (!name.endsWith(".class") || HOST_PACKAGES.stream().anyMatch(name::startsWith) || name.endsWith("module-info.class")) continue;
            try {
                found.add(Class.forName(name.replace('/', '.').replaceAll("\\.class$", ""), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable here: not part of the mod
            }
        }
        return found;
    }

    /** The names of the entries (classes and resources) beside each META-INF/mods.toml on the classpath. */
    public static List<String> modEntries() {
        List<String> names = new ArrayList<>();
        try {
            for (URL toml : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml"))) {
                if (toml.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) toml.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        jar.stream().map(JarEntry::getName).forEach(names::add);
                    }
                    continue;
                }
                Path base = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> paths = Files.walk(base)) {
                    paths.map(p -> base.relativize(p).toString().replace(File.separatorChar, '/')).forEach(names::add);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("scanning the classpath", e);
        }
        return names;
    }
}
