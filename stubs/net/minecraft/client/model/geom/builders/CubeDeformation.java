// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation (not the real class): how far a cube is grown on each axis.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float growX, float growY, float growZ) {
    public static final CubeDeformation NONE = new CubeDeformation(0);

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }
}
