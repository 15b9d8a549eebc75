/*
 * Unchecked runtime exception that carries only a detail message.
 */
package exceptions

class StorageException(detailMessage: String) : RuntimeException(detailMessage)
