package evtator.SeasonsLite.NMS.NPC.Worker;

import evtator.SeasonsLite.NMS.NPC.NPC;

public class NPC_1_13_R1 extends NPC {
}
