/*
 * Orders Pair2 values only by their Int first component; the second component never affects the
 * result.
 */
package com.talrerel.quadenix.android.activities

import app.util.Pair2

internal object PairComparator : (Pair2<Int, *>, Pair2<Int, *>) -> Int {
    override fun invoke(
        first: Pair2<Int, *>,
        second: Pair2<Int, *>,
    ): Int = first.first.compareTo(second.first)
}
