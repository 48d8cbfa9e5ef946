package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the connection's network manager. Sent packets wait in order for the server side
 * (the start, a test) to take them.
 */
public class cm {
    private final LinkedBlockingQueue<ea> sent = new LinkedBlockingQueue<ea>();

    public void a(ea packet) {
        sent.add(packet);
    }

    /** The next packet sent, or null when none comes within the time. */
    public ea take(long millis) throws InterruptedException {
        return sent.poll(millis, TimeUnit.MILLISECONDS);
    }
}
