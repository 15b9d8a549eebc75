/*
 * Holds one set of replacement values for a target's fields, built from a BaseTargetOverrideTemp,
 * and returns each one by OverrideType through valueOf. The config-target string is split into a
 * set at construction, so the CONFIG_TARGET and CONFIG_TARGETS answers stay consistent. Nothing
 * changes after construction.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.util.Set;

import app.util.TextUtils2;

/**
 * Override of a target's values.
 *
 * @see BaseTarget
 */
public class BaseTargetOverride implements Serializable {
  private final String name;
  private final String guidance;
  /**
   * Boxed fields may hold null, and valueOf returns that null unchanged.
   */
  private final Float rotationIncrement;
  private final String configTarget;
  private final Set<String> configTargets;
  private final boolean isVisibleInRecap;
  private final boolean isLinkedUsingPriceCategories;
  private final Integer position;

  public BaseTargetOverride(final BaseTargetOverrideTemp temp) {
    name = temp.name;
    guidance = temp.guidance;
    rotationIncrement = temp.rotationIncrement;
    configTarget = temp.configTarget;
    configTargets = TextUtils2.splitToSet(configTarget);
    isVisibleInRecap = temp.isVisibleInRecap;
    isLinkedUsingPriceCategories = temp.isLinkedUsingPriceCategories;
    position = temp.position;
  }

  /**
   * Unlike BaseTarget.rawValueOf, this also answers ROTATION_INCREMENT. Every current constant has
   * a case, so the default branch is reached only if a constant is added without one.
   */
  public final Object valueOf(final OverrideType type) {
    switch (type) {
      case NAME:
        return name;
      case CONFIG_TARGET:
        return configTarget;
      case CONFIG_TARGETS:
        return configTargets;
      case GUIDANCE:
        return guidance;
      case IS_VISIBLE_IN_RECAP:
        return isVisibleInRecap;
      case IS_LINKED_USING_PRICE_CATEGORIES:
        return isLinkedUsingPriceCategories;
      case POSITION:
        return position;
      case ROTATION_INCREMENT:
        return rotationIncrement;
      default:
        throw new IllegalArgumentException("Unsupported override type " + type);
    }
  }

  /**
   * Has no set field; the set of config targets is always derived from configTarget by the
   * constructor.
   */
  public static class BaseTargetOverrideTemp implements Serializable {
    public String name;
    public String guidance;
    public Float rotationIncrement;
    public String configTarget;
    public boolean isVisibleInRecap;
    public boolean isLinkedUsingPriceCategories;
    public Integer position;
  }

  public enum OverrideType {
    CONFIG_TARGET,
    CONFIG_TARGETS,
    GUIDANCE,
    IS_LINKED_USING_PRICE_CATEGORIES,
    IS_VISIBLE_IN_RECAP,
    NAME,
    POSITION,
    ROTATION_INCREMENT
  }
}
