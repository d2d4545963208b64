// Part of the backend stand-in (see Backend.java): the routes of one area.
package backend;

public class ProfileApi {
    static void register() {
    }
}
