// Part of the MuMu user API stand-in (see MuMuServer): the services: device_init, other/get_configs, other/get_ads, other/check_update, other/user_agreement/config, popups/*, screen_time/*, user/game/heartbeat.
package standin;

final class ServiceRoutes {
    static void register(MuMuServer server) {
    }
}
