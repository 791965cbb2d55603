// Part of the MuMu user API stand-in (see MuMuServer): the account pages: user/mobile*, user/password/*, user/pay_password/*, user/weixin/*.
package standin;

final class AccountRoutes {
    static void register(MuMuServer server) {
    }
}
