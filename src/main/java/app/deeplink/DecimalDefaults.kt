/*
 * Shared BigDecimal zero and one hundred, plus a null DecimalDefaults reference.
 */
package app.deeplink

import java.math.BigDecimal

object DecimalDefaults {
  val ZERO = BigDecimal.ZERO
  val NULL_INSTANCE: DecimalDefaults? = null
  val HUNDRED = BigDecimal(100)
}
