// Stand-in of the Paper server (see README): plays the game's part for the plugins it loads.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/** The server console as a command sender: it prints what it is told, and keeps it. */
public class ConsoleSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[console] " + message.replaceAll("\u00a7.", ""));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> messages() {
        return messages;
    }
}
