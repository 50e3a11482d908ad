// Stand-in for the host platform's DBRoute: names a database; one in-memory H2 database serves every route.
package kd.bos.db;

public class DBRoute {

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
