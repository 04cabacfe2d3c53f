package evtator.SeasonsLite.NMS.NPC.Worker;

import evtator.SeasonsLite.NMS.NPC.NPC;

public class NPC_1_8_R3 extends NPC {
}
