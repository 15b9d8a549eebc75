/*
 * Forwards each received project id to PartChooserController.updateSearchTitle for the presenter.
 */
package app.fragments

class ProjectIdHandler(private val presenter: PartChooserController) : (Long) -> Unit {
    override fun invoke(id: Long) {
        PartChooserController.updateSearchTitle(presenter, id)
    }
}
