package evtator.SeasonsLite.Commands;

import evtator.SeasonsLite.NMS.TableWorker;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MainCommand implements CommandExecutor {

    public boolean onCommand(CommandSender s, Command cmd, String l, String[] args) {
        char[] firstLine = "".toCharArray();
        firstLine[18] ^= 0x336f;
        s.sendMessage(TableWorker.decryptString(firstLine, 32485 << 16 | 0x65c));
        char[] secondLine = "".toCharArray();
        secondLine[24] ^= 0x1a3f;
        s.sendMessage(TableWorker.decryptString(secondLine, 12108 << 16 | 0x7ae2));
        return false;
    }
}
