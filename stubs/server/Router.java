// The backend stand-in for the app's tests and start: routes "/app/<route>" to the handler
// registered for that route. Each area registers its routes in its own *Api class (see Routes).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Router {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    static class Match {
        final String route;
        final String rest;
        final Handler handler;
        final boolean open;

        Match(String route, String rest, Handler handler, boolean open) {
            this.route = route;
            this.rest = rest;
            this.handler = handler;
            this.open = open;
        }
    }

    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Map<String, Boolean> open = new LinkedHashMap<>();

    /**
     * Registers a route such as "cart/add" (no leading "/app/", any method). A path that goes on
     * past a registered route ("review/detail/12") reaches it with the rest in Request.rest.
     * Routes under "member/" answer Reply.notLoggedIn() while nobody is logged in.
     */
    public void add(String route, Handler handler) {
        put(route, handler, false);
    }

    /** Like add, without the login check for routes under "member/". */
    public void addOpen(String route, Handler handler) {
        put(route, handler, true);
    }

    private void put(String route, Handler handler, boolean isOpen) {
        if (handlers.containsKey(route)) {
            System.out.println("backend: route " + route + " registered twice, the later one wins");
        }
        handlers.put(route, handler);
        open.put(route, isOpen);
    }

    Match find(String route) {
        String key = route;
        String rest = null;
        while (true) {
            Handler handler = handlers.get(key);
            if (handler != null) {
                return new Match(key, rest, handler, open.get(key));
            }
            int slash = key.lastIndexOf('/');
            if (slash < 0) {
                return null;
            }
            rest = route.substring(slash + 1);
            key = key.substring(0, slash);
        }
    }

    Reply dispatch(Match match, Request request) throws Exception {
        if (!match.open && match.route.startsWith("member/") && request.member() == null) {
            return Reply.notLoggedIn();
        }
        return match.handler.handle(request);
    }
}
