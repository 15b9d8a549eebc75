/*
 * Pairs a list with a scene content, with the list first, doing nothing else.
 */
package app.configuration

import app.scene5.SceneContent
import app.util.Pair2

internal object ListPairFactory : (List<*>, SceneContent) -> Pair2<List<*>, SceneContent> {
    /** {@inheritDoc} */
    override operator fun invoke(l: List<*>, c: SceneContent): Pair2<List<*>, SceneContent> {
        return Pair2(l, c)
    }
}
