package com.talrerel.quadenix.core.model.objects.server.upload

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Pairs a configuration with the number of copies of it being quoted.
 */
abstract class ConfigurationQuote(
    val  // This means multiply X times this configuration
    configuration: Configuration,
    val quantity: Long
) : SendableList
