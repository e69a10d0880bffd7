package stub;

/**
 * Booking: facilities, slots, bookings, booking detail, comments and cancellation (issue 5).
 */
class BookingRoutes {

    static void register(BackendStub stub) {
    }
}
