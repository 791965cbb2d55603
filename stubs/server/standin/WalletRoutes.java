// Part of the MuMu user API stand-in (see MuMuServer): the coin wallet: wallet/*, exchange_code/*.
package standin;

final class WalletRoutes {
    static void register(MuMuServer server) {
    }
}
