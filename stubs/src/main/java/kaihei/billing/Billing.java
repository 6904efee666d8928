// Stands in for the payment providers behind WeChat Pay and Alipay: the payments a merchant's
// backend opens, whether the payer paid them, and the paid notice back to that backend.
package kaihei.billing;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A payment stays unpaid: the payer pays only when a test has said so (payNext) before they are
 * asked. Paying sends the backend its notice once.
 */
public final class Billing {
    private static final Map<String, Payment> payments = new HashMap<>();
    private static int willPay;

    private static final class Payment {
        final Runnable paidNotice;
        boolean paid;

        Payment(Runnable paidNotice) {
            this.paidNotice = paidNotice;
        }
    }

    private Billing() {
    }

    /** Opens an unpaid payment for the merchant's order; its id (a WeChat prepayid) or the order number finds it. */
    public static synchronized String open(String orderNo, Runnable paidNotice) {
        String id = "wx" + UUID.randomUUID().toString().replace("-", "");
        Payment payment = new Payment(paidNotice);
        payments.put(id, payment);
        payments.put(orderNo, payment);
        return id;
    }

    /** The payer is asked to pay: whether the payment is paid now. Unknown: not paid. */
    public static boolean ask(String idOrOrderNo) {
        Payment payment;
        synchronized (Billing.class) {
            payment = payments.get(idOrOrderNo);
            if (payment == null || payment.paid || willPay == 0) {
                return payment != null && payment.paid;
            }
            willPay--;
            payment.paid = true;
        }
        payment.paidNotice.run();
        return true;
    }

    /** A test's call: the payer pays the next payment they are asked for. */
    public static synchronized void payNext() {
        willPay++;
    }

    public static synchronized void reset() {
        payments.clear();
        willPay = 0;
    }
}
