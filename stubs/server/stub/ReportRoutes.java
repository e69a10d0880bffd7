package stub;

/**
 * Reports: the user's reports, categories, uploads, documents and new reports (issue 6).
 */
class ReportRoutes {

    static void register(BackendStub stub) {
    }
}
