/*
 * Fixed set of three-letter currency codes, in declaration order.
 */
package alvirex.fields;

public enum Currency {

	AUD, BRL, CAD, CZK, DKK, EUR, HKD, HUF, ILS, JPY, MYR, MXN, NOK, NZD, PHP, PLN, GBP,
	SGD, SEK, CHF, TWD, THB, USD
	
}
