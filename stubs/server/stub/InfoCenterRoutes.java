package stub;

/**
 * Info center: folders, pages, search and document files (issue 8).
 */
class InfoCenterRoutes {

    static void register(BackendStub stub) {
    }
}
