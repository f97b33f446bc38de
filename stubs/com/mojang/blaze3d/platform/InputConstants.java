// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (not the real class): the GLFW key codes the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_R = 82;
}
