/*
 * Unchecked runtime exception that carries only a detail message.
 */
package exceptions

class JsonStorageException(detailMessage: String) : RuntimeException(detailMessage)
