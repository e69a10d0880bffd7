package stub;

/**
 * Broadcasts: the user's broadcasts, one broadcast, and its document files (issue 7).
 */
class BroadcastRoutes {

    static void register(BackendStub stub) {
    }
}
