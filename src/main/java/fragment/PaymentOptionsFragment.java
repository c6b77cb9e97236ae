/*
 * An empty MyFragment subclass that adds no members of its own.
 */
package fragment;

public class PaymentOptionsFragment extends MyFragment {}
