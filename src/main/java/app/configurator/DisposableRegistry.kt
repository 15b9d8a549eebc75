/*
 * Groups RxJava Disposables under arbitrary keys so they can be disposed per key or all at once,
 * with every map change made while holding the map's monitor.
 */
package app.configurator

import io.reactivex.rxjava3.disposables.Disposable

class DisposableRegistry {

    /**
     * Keys are matched by equals and hashCode; each list is created on the first add or
     * replaceWith for its key.
     */
    private val disposables = HashMap<Any, MutableList<Disposable>>()

    fun add(key: Any, disposable: Disposable) {
        synchronized(disposables) {
            val list = disposables[key] ?: mutableListOf<Disposable>().also {
                disposables[key] = it
            }
            list.add(disposable)
        }
    }

    fun disposeFor(key: Any) {
        synchronized(disposables) {
            if (disposables.containsKey(key)) {
                // Entries that are already disposed are skipped, then the key is dropped so a
                // later add starts a fresh list.
                disposables[key]!!.forEach { if (!it.isDisposed()) it.dispose() }
                disposables.remove(key)
            }
        }
    }

    fun replaceWith(key: Any, createDisposable: () -> Disposable) {
        synchronized(disposables) {
            val list = disposables[key] ?: mutableListOf<Disposable>().also {
                disposables[key] = it
            }
            synchronized(list) {
                list.forEach { if (!it.isDisposed()) it.dispose() }
                list.clear()
                // The factory runs inside the lock after the old entries are disposed, so the key
                // is left with exactly one entry.
                list.add(createDisposable())
            }
        }
    }

    fun disposeAll() {
        synchronized(disposables) {
            disposables.values.flatten().forEach {
                if (!it.isDisposed()) {
                    it.dispose()
                }
            }
            disposables.clear()
        }
    }

    /** Same as replaceWith: one live disposable under the key; the factory returns a Disposable. */
    fun register(key: Any, createDisposable: () -> Any?) = replaceWith(key) { createDisposable() as Disposable }

    /**
     * This alias and clear delegate without adding any behaviour.
     */
    fun dispose(key: Any) = disposeFor(key)

    fun clear() = disposeAll()
}
