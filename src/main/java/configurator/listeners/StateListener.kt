package configurator.listeners

/** A listener kind that the configurator controller keeps in its own list (see ListenerManager). */
interface StateListener
