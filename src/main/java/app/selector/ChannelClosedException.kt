package app.selector

import java.util.concurrent.CancellationException

/**
 * Cancellation signalling that a channel has been closed.
 */
class ChannelClosedException : CancellationException("Closed channel.")
