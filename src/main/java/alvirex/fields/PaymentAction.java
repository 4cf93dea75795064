/*
 * Fixed set of three payment actions: authorization, order and sale.
 */
package alvirex.fields;

public enum PaymentAction {

	AUTHORIZATION, ORDER, SALE
	
}
