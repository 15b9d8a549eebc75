/*
 * Shared BigDecimal constants; several names hold equal values, e.g. HUNDRED and HUNDRED_VALUE are
 * both 100, and MILLI, MILLI_LOW and MILLI_HIGH are all 0.001.
 */
package app.deeplink

import java.math.BigDecimal

object PriceConstants {
  val CENT = BigDecimal("0.01")
  val HUNDRED = BigDecimal(100)
  val ZERO = BigDecimal.ZERO
  val FIVE_HUNDRED = BigDecimal(500)
  val MILLI = BigDecimal("0.001")
  val TEN = BigDecimal.TEN
  val MILLI_LOW = BigDecimal("0.001")
  val HUNDRED_VALUE = BigDecimal(100)
  val ZERO_VALUE = BigDecimal.ZERO
  val FIVE_HUNDRED_VALUE = BigDecimal(500)
  val MILLI_HIGH = BigDecimal("0.001")
  val TEN_VALUE = BigDecimal.TEN
}
