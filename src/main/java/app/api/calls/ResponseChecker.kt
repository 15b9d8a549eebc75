package app.api.calls

import errors.DisplayableException
import retrofit2.Response

/**
 * Check if the server response is OK fo not
 */
internal object ResponseChecker : (Response<*>) -> String? {
    override fun invoke(response: Response<*>): String? {
        // Retrofit counts only 2xx codes as successful. Any other status throws and carries the
        // code, and success returns a fixed string.
        if (!response.isSuccessful) {
            throw DisplayableException("Bad response from server : " + response.code(), 1)
        } else {
            return "Success"
        }
    }
}
