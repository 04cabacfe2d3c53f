// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_8_R3;

/** A chat text, kept as the JSON it was made from. */
public interface IChatBaseComponent {

    class ChatSerializer {
        private ChatSerializer() {
        }

        /** The component of a JSON chat text. */
        public static IChatBaseComponent a(final String json) {
            return new IChatBaseComponent() {
                @Override
                public String toString() {
                    return json;
                }
            };
        }
    }
}
