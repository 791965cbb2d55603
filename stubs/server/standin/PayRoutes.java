// Part of the MuMu user API stand-in (see MuMuServer): the checkout: get_pay_methods, coupons/*, gift_card/*, order/payment/*.
package standin;

final class PayRoutes {
    static void register(MuMuServer server) {
    }
}
