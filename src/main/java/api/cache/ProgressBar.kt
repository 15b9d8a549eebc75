package api.cache

/** The progress bar's maximum: progress values run from 0 to 1000 (a tenth of a percent). */
const val PROGRESS_BAR_MAX_VALUE = 1000

/** Documents size that the progress assumes before the real sizes are known (30 MiB). */
const val DEFAULT_DOCUMENT_SIZE_OCTETS = 30L * 1024 * 1024
