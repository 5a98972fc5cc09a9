package mod.arsam.itemstack.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.arsam.itemstack.mixin.ModelPartAccessor;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector4f;

@OnlyIn(Dist.CLIENT)
public final class CinematicPlayerModel extends HierarchicalModel<Player> {

    private final ModelPart root;
    private final Map<String, ModelPart> byName = new HashMap<>();
    // Real player skin + arm type, bound before draw (null until bound).
    private ResourceLocation playerSkin = null;
    private boolean slimArms;

    private CinematicPlayerModel(ModelPart root) {
        this.root = root;
        // Indexing must come first so the helper bones below can be looked up and hidden.
        index(root);
        // Helper bones that are never drawn.
        ModelPart cam = byName.get("face_camera");
        if (cam != null) cam.f_104207_ = false;
        ModelPart anchor = byName.get("reality_break_item");
        if (anchor != null) anchor.f_104207_ = false;
    }

    /** Bake the rig into a fresh model. */
    public static CinematicPlayerModel bake() {
        return new CinematicPlayerModel(CinematicModelLayers.bake());
    }

    /** Drive the rig ourselves via {@link ModelPart} transforms — no vanilla procedural pose. */
    @Override
    public void m_6973_(Player p, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // no-op: poses are applied in CinematicPlayerRenderer via bone ops.
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /** Named bone (exact), or null if absent — keeps posing code fail-soft across rigs. */
    public ModelPart bone(String exactName) {
        return byName.get(exactName);
    }

    public boolean hasBone(String exactName) {
        return byName.containsKey(exactName);
    }

    /** The bound player's real skin ResourceLocation (null until bound). */
    public ResourceLocation playerSkin() {
        return playerSkin;
    }

    /** True for the "slim" (Alex) arm model of the bound player. */
    public boolean slimArms() {
        return slimArms;
    }

    /** Bind the player's real skin + arm type. */
    public void bindPlayerSkin(AbstractClientPlayer player) {
        // A null player keeps the previous binding.
        if (player == null) return;
        playerSkin = player.m_108560_();
        // Only the exact model name "slim" selects slim arms. Anything else, including null,
        // counts as wide.
        slimArms = "slim".equals(player.m_108564_());
    }

    /**
     * World pose of a named bone for a model standing at {@code feetPos} facing {@code yawDeg}, with the
     * full parent-inclusive PoseStack chain. Null if the bone is missing.
     */
    public BonePose bonePose(String exactName, Vec3 feetPos, float yawDeg) {
        ModelPart part = byName.get(exactName);
        if (part == null) return null;
        List<ModelPart> chain = new ArrayList<>();
        if (!buildChain(root, part, chain)) return null;
        PoseStack stack = new PoseStack();
        // This base transform (1.5 above the feet, turned by 180 - yaw, X and Y flipped) must stay
        // in step with the one used to draw the model. Otherwise the sampled point will not line
        // up with the visible bone.
        stack.m_85837_(feetPos.f_82479_, feetPos.f_82480_ + 1.5, feetPos.f_82481_);
        stack.m_252781_(Axis.f_252436_.m_252977_(180f - yawDeg));
        stack.m_85841_(-1f, -1f, 1f); // flip into model space
        // Transforms apply root-first, so each bone's offset and rotation apply inside its
        // parents'.
        for (ModelPart c : chain) c.m_104299_(stack);
        Vec3 pos = sampleOrigin(stack);
        double rad = Math.toRadians(yawDeg); // facing forward = (-sinθ, cosθ) in MC
        // Forward comes from yaw alone and ignores bone rotation. Example: yaw 0 gives (0,0,1),
        // and yaw 90 gives (-1,0,0).
        Vec3 fwd = new Vec3(-Math.sin(rad), 0, Math.cos(rad)).m_82541_();
        return new BonePose(pos, fwd, stack);
    }

    /**
     * Depth-first search. Ancestors are inserted at the front on the way back, so out ends
     * root-first with the target last.
     */
    private static boolean buildChain(ModelPart n, ModelPart target, List<ModelPart> out) {
        if (n == target) { out.add(n); return true; }
        for (ModelPart c : ((ModelPartAccessor) (Object) n).itemstack$children().values()) {
            if (buildChain(c, target, out)) { out.add(0, n); return true; }
        }
        return false;
    }

    private static Vec3 sampleOrigin(PoseStack stack) {
        var v = new Vector4f(0, 0, 0, 1);
        // Transforming the origin gives the bone's pivot point in world space.
        stack.m_85850_().m_252922_().transform(v);
        return new Vec3(v.x, v.y, v.z);
    }

    /** Pose handle returned by {@link #bonePose} (world point + facing + the matching pose chain). */
    public static final class BonePose {
        public final Vec3 worldPos;
        public final Vec3 forward;
        public final PoseStack chain;
        BonePose(Vec3 worldPos, Vec3 forward, PoseStack chain) {
            this.worldPos = worldPos;
            this.forward = forward;
            this.chain = chain;
        }
    }

    private void index(ModelPart n) {
        for (var e : ((ModelPartAccessor) (Object) n).itemstack$children().entrySet()) {
            String name = e.getKey();
            // When names repeat, the first bone met depth-first wins, and later ones cannot be
            // reached by name.
            byName.putIfAbsent(name, e.getValue());
            index(e.getValue());
        }
    }

    /** Restore the whole skeleton's default pose. */
    public void resetPose() {
        root.m_171331_().forEach(ModelPart::m_233569_);
    }

    /** Draw the posed model with the bound player skin; draws nothing while no skin is bound. */
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, int overlay,
                       float r, float g, float b, float a) {
        if (playerSkin != null && root.f_104207_) {
            // Reset the root offset so the model draws in local coords.
            root.f_104200_ = 0f;
            root.f_104201_ = 0f;
            root.f_104202_ = 0f;
            root.m_104306_(poseStack, buffer.m_6299_(RenderType.m_110458_(playerSkin)),
                    light, overlay, r, g, b, a);
            return;
        }
    }

}
