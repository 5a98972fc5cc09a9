package mod.arsam.itemstack.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import mod.arsam.itemstack.mixin.ModelPartAccessor;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Model of the black-hole cube used in the Pull cinematic. Its bones are indexed by
 * name; the white, red, blue and black_hole parts are rendered with a white texture
 * and a per-part tint, and the optional {@code push_back} bone is rendered as a
 * separate ring.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicBlackHoleModel extends HierarchicalModel<Player> {

    /** Per-part tints, in the order of {@link #PART_NAMES}. */
    private static final float[][] FACES = {
            {1f, 1f, 1f, 1f},            // white
            {0.880f, 0.120f, 0.120f, 1f}, // red
            {0.120f, 0.280f, 0.930f, 1f}, // blue
            {0.050f, 0.050f, 0.070f, 1f}, // black
    };

    /** Upper bound for the magnitude of each bone scale axis before rendering. */
    private static final float MAX_CUBE_SCALE = 2.25f;

    /** The four tinted bone names, in render order; push_back is handled separately. */
    private static final String[] PART_NAMES = {"white", "red", "blue", "black_hole"};

    private final ModelPart root;
    private final Map<String, ModelPart> byName = new HashMap<>();
    private ModelPart pushBack;

    private static final ResourceLocation WHITE_TEX =
            new ResourceLocation("itemstack", "textures/cinematic/white.png");
    private static final RenderType COLOR_RENDER = RenderType.m_110458_(WHITE_TEX);
    /** Separate render type for the push_back ring. */
    private static final RenderType RING_RENDER = RenderType.m_110473_(WHITE_TEX);

    private CinematicBlackHoleModel(ModelPart root) {
        this.root = root;
        index(root);
        // This is null when no bone is named push_back; the ring is then skipped, both in clamping
        // and in rendering.
        this.pushBack = byName.get("push_back");
    }

    /** A fresh baked instance — own bone hierarchy, safe to animate/render independently. */
    public static CinematicBlackHoleModel bake() {
        // Each call bakes its own hierarchy, so pose changes on one instance do not reach another.
        return new CinematicBlackHoleModel(CinematicModelLayers.bakeBlackHole());
    }

    @Override
    public void m_6973_(Player p, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // No-op — poses come from the animation clips.
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    public ModelPart bone(String exactName) {
        return byName.get(exactName);
    }

    public boolean hasBone(String exactName) {
        return byName.containsKey(exactName);
    }

    /** Resets every part of the hierarchy to its initial pose. */
    public void resetPose() {
        // The reset covers every part in the hierarchy, not only the indexed ones.
        root.m_171331_().forEach(ModelPart::m_233569_);
    }

    /**
     * Renders the tinted parts and, if visible, the push_back ring. Nothing is drawn
     * while the root is hidden. Bone scales are clamped first and the root offset is
     * reset to zero.
     */
    public void renderTinted(PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        // While the root is hidden, neither the clamp nor the offset reset runs.
        if (!root.f_104207_) {
            return;
        }
        // The clamp overwrites the parts' scales in place; an animated 3.0 becomes 2.25 until the
        // next apply.
        clampToMaxScale();
        // Zeroing the root offset on every render discards any root translation the clip applied.
        root.f_104200_ = 0f;
        root.f_104201_ = 0f;
        root.f_104202_ = 0f;

        RenderType type = COLOR_RENDER;
        for (int i = 0; i < PART_NAMES.length; i++) {
            ModelPart part = byName.get(PART_NAMES[i]);
            if (part == null || !part.f_104207_) {
                continue; // missing or hidden part
            }
            // FACES is indexed in step with PART_NAMES, so each added part name needs its own tint
            // row or this lookup throws.
            float[] c = FACES[i];
            part.m_104306_(poseStack, buffer.m_6299_(type), light, overlay, c[0], c[1], c[2], c[3]);
        }
        if (pushBack != null && pushBack.f_104207_) {
            // The ring is tinted pale blue with an alpha of 0.6.
            pushBack.m_104306_(poseStack, buffer.m_6299_(RING_RENDER), light, overlay,
                    0.75f, 0.85f, 1.0f, 0.60f);
        }
    }

    /** Clamps the scale of the tinted parts and the push_back bone to {@link #MAX_CUBE_SCALE}. */
    private void clampToMaxScale() {
        for (String name : PART_NAMES) {
            ModelPart part = byName.get(name);
            if (part != null) {
                clampAxis(part);
            }
        }
        if (pushBack != null) {
            clampAxis(pushBack);
        }
    }

    private static void clampAxis(ModelPart part) {
        part.f_233553_ = clampScalar(part.f_233553_);
        part.f_233554_ = clampScalar(part.f_233554_);
        part.f_233555_ = clampScalar(part.f_233555_);
    }

    private static float clampScalar(float v) {
        float abs = Math.abs(v);
        // copySign keeps the sign, so -4 becomes -2.25; NaN fails the comparison and passes
        // through unchanged.
        return abs > MAX_CUBE_SCALE ? Math.copySign(MAX_CUBE_SCALE, v) : v;
    }

    // Walks the hierarchy through the mixin accessor; the first bone with a given name wins.
    private void index(ModelPart node) {
        for (Map.Entry<String, ModelPart> e : ((ModelPartAccessor) (Object) node).itemstack$children().entrySet()) {
            String name = e.getKey();
            // Traversal is depth-first and putIfAbsent keeps the first bone seen, so a later bone
            // with the same name cannot be reached through bone().
            byName.putIfAbsent(name, e.getValue());
            index(e.getValue());
        }
    }
}
