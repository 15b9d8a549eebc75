/*
 * Parses the java.version system property once, on first access; exceptions while splitting or
 * converting yield the fallback.
 */
package app.javaversion

object JavaVersions {

    val javaVersion by lazy(JavaVersionParser)

    private object JavaVersionParser : () -> JavaVersion {

        override fun invoke(): JavaVersion {
            val property: String = System.getProperty("java.version")
            return try {
                val split = property.split('-', '_')
                // A value like "1.8.0_292" gives major "1.8.0" and minor 292; any other part count
                // keeps the whole text with minor -1.
                if (split.size == 2) {
                    val major = split[0]
                    val minor = (split[1]).toInt()
                    JavaVersion(major, minor)
                } else {
                    JavaVersion(property, -1)
                }
            } catch (ex: Throwable) {
                JavaVersion.fallback
            }
        }
    }
}
