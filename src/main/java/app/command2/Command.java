/*
 * Base for scene commands that queue themselves when constructed and run on the scene controller.
 * execute calls this command's perform, then each listener's perform in order, then fires the
 * completion callback once. Any exception along that path goes to the error callback, if set,
 * before rollback. With no error callback, the exception leaves execute unchanged.
 */
package app.command2;

import app.furniture.link.AccessoryException;
import app.furniture.link.AccessoryNoSpaceException;
import app.furniture.link.FurnitureNoSpaceException;
import app.furniture.link.LinkResolver;
import app.furniture.link.UnreferencedObjectException;
import app.scene.ArSceneController;
import collection.InnerArray;

import java.util.NoSuchElementException;

public abstract class Command {
    public int order;
    public final InnerArray<Command> listeners = new InnerArray<>();
    public ModelLoader.CompletionCallback onDone;
    public ModelLoader.ErrorCallback onError;
    public String name = "abstract";

    public Command() {
        // Subclass constructors run after this one, so the command is already in the shared queue
        // before any subclass field is set.
        CommandQueue commandQueue = CommandQueue.InstanceHolder.getInstance();
        commandQueue.queue.add(this);
    }

    public final void execute(ArSceneController arSceneController) throws AccessoryException, LinkResolver, AccessoryNoSpaceException, FurnitureNoSpaceException, UnreferencedObjectException {
        try {
            this.perform(arSceneController);
            InnerArray<Command> listeners = this.listeners;
            // Listeners run only their perform step here; their own callbacks and rollback are
            // never called, and their failure counts as this command's failure.
            for (int i = 0; i < listeners.size; ++i) {
                if (i >= listeners.size) {
                    throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
                }
                ((Command)listeners.elements[i]).perform(arSceneController);
            }
            if (this.onDone != null) {
                this.onDone.onDone();
                // Cleared after firing, so a later execute of the same command does not report
                // completion again.
                this.onDone = null;
            }
        }
        catch (Exception exception) {
            // With no error callback, rollback is skipped and the original exception propagates,
            // including one thrown by onDone itself.
            if (this.onError == null) {
                throw exception;
            }
            this.onError.onError(exception);
            // Rollback follows the error report, and onError is then cleared so a second failure
            // of this command is rethrown instead.
            this.rollback(arSceneController);
            this.onError = null;
        }
    }

    /**
     * Runs only after a failure in perform, a listener or onDone, and only when an error callback
     * received it.
     */
    public abstract void rollback(ArSceneController arSceneController);

    public abstract void perform(ArSceneController arSceneController) throws AccessoryException, LinkResolver, AccessoryNoSpaceException, FurnitureNoSpaceException, UnreferencedObjectException;

    @Override
    public String toString() {
        return new StringBuilder("Command : ").append(this.name).toString();
    }
}
