/*
 * Adapts a Throwable handler into a function object that forwards each error to it unchanged.
 */
package app.deeplink

class ErrorCallbackInvoker( val errorHandler : ( Throwable ) -> Unit )
    : ( Throwable ) -> Unit
{
    override fun invoke( error : Throwable )
    {
        errorHandler.invoke( error )
    }
}
