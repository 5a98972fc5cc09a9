// Stand-in for net.minecraft.server.packs.resources.ResourceProvider of Minecraft 1.20.1, not the real code: resource lookup, here over the classpath's assets/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> m_213713_(ResourceLocation location);

    static ResourceProvider fromClassLoader(ClassLoader loader) {
        return loc -> Optional.ofNullable(loader.getResource("assets/" + loc.m_135827_() + "/" + loc.m_135815_())).map(Resource::new);
    }
}
