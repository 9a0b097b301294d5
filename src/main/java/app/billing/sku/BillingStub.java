/*
 * Declares an empty final class with no fields or methods.
 */
package app.billing.sku;

public final class BillingStub {
}
