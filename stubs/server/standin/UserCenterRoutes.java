// Part of the MuMu user API stand-in (see MuMuServer): the user centre: user/info, user/notifications, user/messages, user/gifts, user/coupons, other/feedback*.
package standin;

final class UserCenterRoutes {
    static void register(MuMuServer server) {
    }
}
