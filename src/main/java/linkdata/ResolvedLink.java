package linkdata;

/**
 * A resolved link: link.url is the address it leads to.
 */
public class ResolvedLink {
    public final Link link;

    public ResolvedLink(String url) {
        this.link = new Link(url);
    }

    public static class Link {
        public final String url;

        public Link(String url) {
            this.url = url;
        }
    }
}
