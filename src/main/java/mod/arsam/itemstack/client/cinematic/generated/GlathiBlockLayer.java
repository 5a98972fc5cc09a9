/*
 * Builds the black hole's layer: five named child parts, each with an empty cube list and the pose
 * PartPose.f_171404_, go under the mesh root, and the mesh is passed with 16 and 16 to build the
 * layer.
 */
package mod.arsam.itemstack.client.cinematic.generated;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Placeholder for the Blockbench export of the black hole prop: bones only, no cubes. */
@OnlyIn(Dist.CLIENT)
public final class GlathiBlockLayer {

    private GlathiBlockLayer() {
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Animations find bones by name, so renaming an entry here detaches any channel aimed at
        // it.
        for (String bone : new String[] {"white", "red", "blue", "black_hole", "push_back"}) {
            root.m_171599_(bone, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }
}
