// Part of the MuMu user API stand-in (see MuMuServer): login and registration: login/*, register/*, mibao/*.
package standin;

final class LoginRoutes {
    static void register(MuMuServer server) {
    }
}
