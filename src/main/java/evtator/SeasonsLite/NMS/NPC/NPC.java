package evtator.SeasonsLite.NMS.NPC;

public abstract class NPC {
}
