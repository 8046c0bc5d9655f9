// Stand-in for Minecraft's Direction: the face the mod asks about.
package net.minecraft.core;

public enum Direction { UP }
