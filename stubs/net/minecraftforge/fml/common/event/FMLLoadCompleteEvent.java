// Stand-in for Forge 1.12.2's load-complete event, which no registry here serves. Not part of the
// mod jar; the game provides the real one.
package net.minecraftforge.fml.common.event;

public class FMLLoadCompleteEvent {
}
