/*
 * Process-wide holder for the current ModelAppWrapper, FileApp and ControllerInterface. initialize
 * must run before any static accessor is called; until then each accessor throws
 * NullPointerException.
 */
package com.talrerel.quadenix.core.model.application;

public class Model {
    private static Model instance;
    private ModelAppWrapper appImplementation;
    private FileApp fileApp;
    private ControllerInterface controller;

    private Model(ModelApp modelAppImpl, FileApp fileApp, ControllerInterface controller) {
        this.appImplementation = new ModelAppWrapper(modelAppImpl);
        this.fileApp = fileApp;
        this.controller = controller;
    }

    private void free() {
        this.appImplementation = null;
        this.fileApp = null;
        this.controller = null;
    }

    /**
     * Calling initialize again nulls the old instance's fields and replaces it. Accessors read the
     * static field on every call, so they return the new parts at once.
     */
    public static void initialize(ModelApp modelAppImpl, FileApp fileApp, ControllerInterface controller) {
        if (instance != null) {
            Model.instance.free();
        }
        instance = new Model(modelAppImpl, fileApp, controller);
    }

    public static ControllerInterface controller() {
        return instance.controller;
    }

    public static FileApp files() {
        return instance.fileApp;
    }

    public static ModelAppWrapper instance() {
        return instance.appImplementation;
    }
}
