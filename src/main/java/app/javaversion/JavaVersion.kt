/*
 * Holds a Java version as major text plus a numeric minor part.
 */
package app.javaversion

class JavaVersion(
    val major: String,
    val minor: Int
) {
    companion object {

        val fallback = JavaVersion(major = "1.6.0", minor = 0)
    }
}
