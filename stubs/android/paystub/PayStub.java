// Stand-in for the payment provider's SDK (no provider can be reached here): every payment
// answers "unpaid". Only tests may set the switch below to true.
package paystub;

public class PayStub {

    /** Answer of the stand-in; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    /** Pays orderId for amount (yuan); true when paid. */
    public static boolean pay(String orderId, String amount) {
        return paid;
    }
}
