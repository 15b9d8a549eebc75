/*
 * Reports, on each call, whether the wrapped holder currently has content.
 */
package app.deeplink

import ui.widgets.LazyContentHolder

class StateValueSupplier( val stateFlow: LazyContentHolder< * > ) : ( ) -> Any? {

    override fun invoke( )
        : Any?
    {
        return stateFlow.hasContent
    }
}
