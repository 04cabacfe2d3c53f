package evtator.SeasonsLite.NMS.NPC.Worker;

import evtator.SeasonsLite.NMS.NPC.NPC;

public class NPC_1_12_R1 extends NPC {
}
