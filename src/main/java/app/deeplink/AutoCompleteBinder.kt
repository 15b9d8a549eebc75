/*
 * Attaches each adapter to the form field under the same key, but only if that field is an
 * AutoCompleteTextView; plain EditTexts and keys with no field are skipped.
 */
package app.deeplink

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import app.deeplink.ProjectFormFields.InputField

class AutoCompleteBinder(
    private val fields: Map<InputField, EditText>
) : (Map<InputField, ArrayAdapter<String>>) -> Unit {

  override fun invoke(adapters: Map<InputField, ArrayAdapter<String>>) {
    if (!fields.isEmpty()) {
      for ((key, value) in adapters) {
        val field = fields[key]
        if (field != null && field is AutoCompleteTextView) {
          field.setAdapter(value)
        }
      }
    }
  }
}
