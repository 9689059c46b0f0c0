package shopserver;

/**
 * Shop server stand-in: one H5 page under /hn-web/. Returns the page's HTML, built from the request and the store.
 */
public interface Page {
    String render(Req req, Store store);
}
