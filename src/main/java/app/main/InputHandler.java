/*
 * Turns libGDX input callbacks into events on the static publishers in InputBindings. Touch
 * coordinates, the pointer index and the mapped mouse button are wrapped in MouseEvent objects.
 * Handled callbacks return true, so an InputMultiplexer does not pass them to later processors;
 * mouse moves return false and publish nothing.
 */
package app.main;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;

import input.InputBindings;
import input.InputBindings.ActionTag;
import input.InputBindings.Distance;
import input.InputBindings.MouseEvent;

import static input.InputBindings.MouseButton.LEFT_MOUSE_BUTTON;
import static input.InputBindings.MouseButton.MIDDLE_MOUSE_BUTTON;
import static input.InputBindings.MouseButton.RIGHT_MOUSE_BUTTON;

/**
 * Routes LibGDX raw input events to the input event publishers
 */
public final class InputHandler implements InputProcessor {

    @Override
    public final boolean touchDown(
        final int x,
        final int y,
        final int pointer,
        final int button
    ) {
        // Left, right and middle map to their MouseButton constants. Any other button code, such
        // as back or forward, gives the event a null button.
        final var pressAction = new MouseEvent(x, y, pointer, switch (button) {
            case Buttons.LEFT -> LEFT_MOUSE_BUTTON;
            case Buttons.RIGHT -> RIGHT_MOUSE_BUTTON;
            case Buttons.MIDDLE -> MIDDLE_MOUSE_BUTTON;
            default -> null;
        });
        // The pointer index is passed through unchanged, so a release carries the same pointer as
        // the press it ends.
        InputBindings.mousePressEvents.publish(pressAction);
        return true;
    }

    @Override
    public final boolean touchUp(final int x, final int y, final int pointer, final int button) {
        final var releaseAction = new MouseEvent(x, y, pointer, switch (button) {
            case Buttons.LEFT -> LEFT_MOUSE_BUTTON;
            case Buttons.RIGHT -> RIGHT_MOUSE_BUTTON;
            case Buttons.MIDDLE -> MIDDLE_MOUSE_BUTTON;
            default -> null;
        });
        InputBindings.mouseReleaseEvents.publish(releaseAction);
        return true;
    }

    /** A touch the system took away ends like a release, so the gestures drop the pointer. */
    @Override
    public final boolean touchCancelled(final int x, final int y, final int pointer, final int button) {
        return touchUp(x, y, pointer, button);
    }

    @Override
    public final boolean keyDown(int keycode) {
        InputBindings.tapEvents.publish(new ActionTag());
        return true;
    }

    @Override
    public final boolean keyTyped(char character) {
        InputBindings.longPressEvents.publish(new ActionTag());
        return true;
    }

    @Override
    public final boolean keyUp(int keycode) {
        InputBindings.doubleTapEvents.publish(new ActionTag());
        return true;
    }

    @Override
    public final boolean mouseMoved(int screenX, int screenY) {
        // Returning false leaves plain hover moves unconsumed, so other processors in a
        // multiplexer still receive them.
        return false;
    }

    @Override
    public final boolean scrolled(float amountX, float amount) {
        // The vertical scroll amount is passed on unchanged, sign included.
        InputBindings.zoomEvents.publish(new Distance(amount));
        return true;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        // libGDX reports no button for a drag, so every drag is tagged LEFT_MOUSE_BUTTON whichever
        // button is held.
        InputBindings.mouseMoveEvents.publish(new MouseEvent(screenX, screenY, pointer, LEFT_MOUSE_BUTTON));
        return true;
    }
}
