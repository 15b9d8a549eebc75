package configurator.scripts

/**
 * Data on a configuration id to load from a batch script.
 */
data class ConfigurationIdScriptInfo(
        @JvmField val configurationId: String,
        /** Index of this config, to add a unique label to the name. */
        @JvmField val index: Int,
        @JvmField val outputName: String?
)
