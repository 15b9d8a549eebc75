/*
 * A predefined project with an id and a reference. It accepts a single document under the key
 * "project" and can also hold a loaded Project set by callers. The document must be set through
 * setDocument before projectFile() is called; otherwise that call throws IllegalStateException.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.interfaces.DocumentableWithKeys;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.Pair2;

/** Predefined project. */
public class PredefinedProject implements Serializable, DocumentableWithKeys {

  public static class PredefinedProjectTempData {

    public PredefinedProjectTempData() {}

    public Long id;
    public String reference;
  }

  public PredefinedProject(final PredefinedProjectTempData tempData) {
    // tempData.id is a Long unboxed into a long, so a null id throws NullPointerException here.
    id = tempData.id;
    reference = tempData.reference;
  }

  @Override
  public boolean areDocumentsFilled() {
    return areDocumentsFilled;
  }

  @Override
  public List<String> documentKeys() {
    // Every instance returns the same static list, which holds only "project".
    return FILE_TYPES;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("predefinedproject", id());
  }

  public final long id() {
    return id;
  }

  /**
   * True once a caller has assigned loadedProject.
   */
  public final boolean isProjectLoaded() {
    return loadedProject != null;
  }

  /** Project file. */
  public final Document projectFile() {
    if (projectFile == null) {
      throw new IllegalStateException(
        "Predefined project without associated file : " + id());
    }
    return projectFile;
  }

  /** Project reference. */
  public final String reference() {
    return reference;
  }

  @Override
  public void setDocument(final String key, final Document document) {
    // Any key other than "project" throws IllegalArgumentException, and a null key throws
    // NullPointerException.
    if (!key.equals("project")) {
      throw new IllegalArgumentException("Unsupported file type : " + key);
    }
    projectFile = document;
  }

  @Override
  public void setDocumentsFilled() {
    areDocumentsFilled = true;
  }

  private static final List<String> FILE_TYPES = new ArrayList<>();

  static {
    FILE_TYPES.add("project");
  }

  /** Id. */
  private final long id;
  private boolean areDocumentsFilled;
  /** Reference. */
  private final String reference;

  /** Project. */
  public Project loadedProject;
  private Document projectFile;
}
