package evtator.SeasonsLite.NMS.NPC.Worker;

import evtator.SeasonsLite.NMS.NPC.NPC;

public class NPC_1_9_R1 extends NPC {
}
