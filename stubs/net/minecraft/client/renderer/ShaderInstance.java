// Stand-in for net.minecraft.client.renderer.ShaderInstance of Minecraft 1.20.1, not the real code: reads shaders/core/<name>.json and its programs through the provider, keeps the declared uniforms; no GPU.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        JsonObject json;
        // Only the vertex and fragment program names and the uniforms are read from the json.
        // Samplers, attributes and blend settings are skipped, which Minecraft reads.
        try (Reader in = new InputStreamReader(open(provider, name.m_135827_(), name.m_135815_() + ".json").m_215507_(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader json " + name + ": " + e.getMessage(), e);
        }
        // Each program file only has to exist, because nothing is compiled, so a shader with
        // broken source still loads.
        for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            ResourceLocation p = new ResourceLocation(json.get(program[0]).getAsString());
            open(provider, p.m_135827_(), p.m_135815_() + program[1]);
        }
        if (json.has("uniforms")) for (JsonElement e : json.getAsJsonArray("uniforms")) {
            JsonObject u = e.getAsJsonObject();
            String n = u.get("name").getAsString();
            uniforms.put(n, new Uniform(n, u.get("type").getAsString(), u.get("count").getAsInt()));
        }
    }

    private static Resource open(ResourceProvider provider, String namespace, String file) throws FileNotFoundException {
        ResourceLocation loc = new ResourceLocation(namespace, "shaders/core/" + file);
        return provider.m_213713_(loc).orElseThrow(() -> new FileNotFoundException(loc.toString()));
    }

    public Uniform m_173348_(String uniform) { return uniforms.get(uniform); }
    /**
     * Both arguments are ignored, unlike Minecraft, which records the texture to bind when the
     * shader is applied.
     */
    public void m_173350_(String sampler, Object texture) {}

    @Override public String toString() { return name; }
}
