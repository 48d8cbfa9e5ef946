package unnamed;

/**
 * Stand-in for the custom payload packet: a channel and its data.
 */
public class ea {
    public String a;
    public byte[] c;

    public ea(String channel, byte[] data) {
        a = channel;
        c = data;
    }
}
