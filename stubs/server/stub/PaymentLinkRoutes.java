package stub;

/**
 * Payment links: the links, one link, orders and order history (issue 9).
 */
class PaymentLinkRoutes {

    static void register(BackendStub stub) {
    }
}
