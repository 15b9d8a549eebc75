/*
 * Serves as a base for animators that can pause and resume, with static callback lists run when
 * any animation begins or ends. Each new instance subscribes an UpdateDispatcher with selector 7
 * to the registered SceneComponent.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.animator;

import scene.SceneComponent;

import event.Publisher;

import callbacks.CallbackList;

import app.scene4.UpdateDispatcher;

import scene.SceneState;

import ecs.EngineRegistry;

public abstract class InnerAnimator {
  /**
   * These lists are static and shared by every subclass, so runAll notifies all registered
   * callbacks whichever animator fires.
   */
  public static final CallbackList onBeginAnimation = Publisher.createFilter();
  public static final CallbackList onEndAnimation = Publisher.createFilter();

  public abstract void pause();

  public abstract void resume();

  /**
   * An enabled SceneState pauses the animator, and a disabled one resumes it.
   */
  public static void applyPlaybackState(final InnerAnimator self, final SceneState arg) {
    if (arg.enabled) {
      self.pause();
    } else {
      self.resume();
    }
  }

  public InnerAnimator() {
    ((SceneComponent) EngineRegistry.lookup(SceneComponent.TYPE_ID))
        .subscribe(new UpdateDispatcher(this, 7));
  }

  public void onAnimationBegin() {
    InnerAnimator.onBeginAnimation.runAll();
  }

  public void onAnimationEnd() {
    InnerAnimator.onEndAnimation.runAll();
  }
}
