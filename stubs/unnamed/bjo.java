package unnamed;

/**
 * Stand-in for the client's resource location: a domain and a path under assets/.
 */
public class bjo {
    public final String domain;
    public final String path;

    public bjo(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }
}
