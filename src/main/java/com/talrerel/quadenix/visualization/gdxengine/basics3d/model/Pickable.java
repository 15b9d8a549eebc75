package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.geometry.ConvexHull;
import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;
import app.geometry2.Ray2;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.scene.transform.TransformEngine;
import app.scene.transform.TransformComponent;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.SimpleEntity;
import intersection.IntersectionUtils;
import math.Matrix42;
import render.effect.Effect;

import java.util.Objects;

public abstract class Pickable extends SimpleEntity {
	/**
	 * Scratch transform shared by every setter. Each setter resets it before filling it, so no
	 * values leak from one call to the next.
	 */
	private final TransformComponent.TransformState tmpTransformation = new TransformComponent.TransformState();
	private boolean			isARoom		= false;
	private boolean isSelectable = true;
	private String name = "noName";


	
	public Pickable(Entity entity) {
		super(entity);
		// Registers this entity under TransformEngine.componentId. Every transform getter and setter
		// below casts the component stored under that id.
		EngineRegistry.buildEntity(this, new Engine.EngineKey(TransformEngine.componentId));
	}

	public abstract Effect.EffectDefault get2DPick(Vector22 pos);
	
	public abstract IntersectionUtils.IntersectionResult intersect(Ray2 ray);
	
	public abstract boolean getVisibility();
	
	public abstract void show();
	
	public abstract void hide();
	
	public abstract void remove();
	
	/**
	 * Get the world bounding box for orientated object
	 */
	public abstract OrientedBox getWorldBoundingBox();
	
	/**
	 * Get the world convex hull of the object
	 */
	public abstract ConvexHull getWorldHull();
	/**
	 * Get the world OBB shape of the object
	 */
	public abstract ShapeGroup getWorldObbShape();

	/**
	 * Get the OBB for model object
	 * @return the object bounding box
	 */
	public abstract OrientedBox getObjectBoundingBox();
	
	public abstract OrientedBox getExternalModelBB();

	public Matrix42 getMatrix() {
		// Returns the component's own world matrix, not a copy, so changing it changes the entity.
		return ((TransformComponent) getComponent(TransformEngine.componentId)).worldPosition;
	}

	/* 
	 * Object transform stuff
	 */
	public Vector32 getPosition() {
		// Reads the local position matrix. getWorldPosition reads worldPosition instead.
		return ((TransformComponent) getComponent(TransformEngine.componentId)).position.getTranslation();
	}
	
	public Quaternion2 getRotation(){
		final Matrix42 transformation = ((TransformComponent) getComponent(TransformEngine.componentId)).position;
		final Quaternion2 tmpRotation = new Quaternion2();
		// Filled into a new quaternion, so callers may modify the result, as the absolute
		// setRotation overloads do when they conjugate it.
		transformation.getRotation(tmpRotation, true);

		return tmpRotation;
	}
	
	public Vector32 getScale() {
		return ((TransformComponent) getComponent(TransformEngine.componentId)).position.getScale(new Vector32(0,0,0));
	}
	
	public Vector32 getWorldPosition(){
		return ((TransformComponent) getComponent(TransformEngine.componentId)).worldPosition.getTranslation();
	}
	
	public Quaternion2 getWorldRotation(){
		final Matrix42 worldPosition = ((TransformComponent) getComponent(TransformEngine.componentId)).worldPosition;
		final Quaternion2 tmpRotation = new Quaternion2();
		worldPosition.getRotation(tmpRotation, true);

		return tmpRotation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Keeps only the text after the last "/". For example "a/b/chair" becomes "chair", and a
		// name without "/" is kept whole.
		final String[] splitName = name.split("/");
		this.name = splitName[splitName.length - 1];
	}
	
	public void rotateAround(final Vector32 axis, final float angle, final Vector32 pivot) {
		rotateAround(new Quaternion2(axis, angle), pivot);
	}
	
	/**
	 * Updates the position of the object
	 * @param x The x position
	 * @param y The y position
	 * @param z the z position
	 * @param isRelative whether x, y and z are an offset rather than the target position
	 */
	public void setPosition(float x, float y, float z, boolean isRelative){
		final TransformComponent transformComponent = (TransformComponent) getComponent(TransformEngine.componentId);

		// Reset first so no translation, rotation or scale from an earlier call is reapplied.
		tmpTransformation.reset();
		tmpTransformation.translation.setValues(x,y,z);

		// recalculate applies an offset, so an absolute target becomes target minus current
		// position. For example, current (1,2,3) and target (4,2,3) give offset (3,0,0).
		if(!isRelative) {
			tmpTransformation.translation.subtractVec(getPosition());
		}

		transformComponent.recalculate(tmpTransformation);
	}
	
	/**
	 * Rotate the object using the given axis and angle
	 * @param axis the rotation axis
	 * @param angle the rotation angle
	 */
	public void setRotation(final Vector32 axis, final float angle, boolean relative) {
		final TransformComponent transformComponent = (TransformComponent) getComponent(TransformEngine.componentId);

		tmpTransformation.reset();
		tmpTransformation.rotation.setFromAxis(axis, angle);

		// For an absolute rotation, the conjugate of the current rotation is multiplied in to
		// remove it, leaving the change that reaches the target.
		if(!relative) {
			final Quaternion2 currentRotation = getRotation();
			currentRotation.conjugate();
			tmpTransformation.rotation.mul(currentRotation);
		}

        transformComponent.recalculate(tmpTransformation);
	}
	
	/**
	 * Scale the object using the given x, y and z scales
	 * @param scaleX the x-scale factor
	 * @param scaleY the y-scale factor
	 * @param scaleZ the z-scale factor
	 */
	public void setScale(float scaleX, float scaleY, float scaleZ, boolean relative) {
		final TransformComponent transform = (TransformComponent) getComponent(TransformEngine.componentId);

		tmpTransformation.reset();
		tmpTransformation.scale.setValues(scaleX, scaleY, scaleZ);

		if(!relative) {
			final Vector32 currentScale = getScale();
			// An absolute scale becomes target divided by current, per axis. For example, current
			// 2 and target 4 give factor 2. A zero current scale on an axis gives an infinite
			// factor.
			tmpTransformation.scale.scale(1/currentScale.x, 1/currentScale.y, 1/currentScale.z);
		}

        transform.recalculate(tmpTransformation);
	}
	
	/**
	 * Replaces the local matrix with (pivot translation and rotation) times a copy of the current
	 * matrix. Unlike the setters, this goes through setPosition, not recalculate.
	 */
	public void rotateAround(final Quaternion2 rotation, final Vector32 roomPoint) {
		final TransformComponent transform = (TransformComponent) getComponent(TransformEngine.componentId);

		final Matrix42 roomMatrix = new Matrix42();
		roomMatrix.set(roomPoint, rotation);

		final Matrix42 position = transform.position;
		Objects.requireNonNull(position);
		roomMatrix.mul(new Matrix42(position));

		transform.setPosition(roomMatrix);
	}
	
	public void setPosition(Vector32 pos, boolean isRelative) {
		setPosition(pos.x, pos.y, pos.z, isRelative);
	}
	
	public void setRotation(Vector32 from, Vector32 to, boolean isRelative) {
		final TransformComponent transform = (TransformComponent) getComponent(TransformEngine.componentId);

		Quaternion2 transfo = new Quaternion2();
		transfo.setFromCross(from, to);

		tmpTransformation.reset();
		tmpTransformation.rotation.setFromCross(from, to);

		if(!isRelative) {
			final Quaternion2 currentRotation = getRotation();
			currentRotation.conjugate();
			tmpTransformation.rotation.mul(currentRotation);
		}

        transform.recalculate(tmpTransformation);
	}
	
	public void setScale(Vector32 scale, boolean isRelative) {
		setScale(scale.x, scale.y, scale.z, isRelative);
	}
	
	public void setRotation(Quaternion2 newRotation, boolean isRelative) {
		final TransformComponent transform = (TransformComponent) getComponent(TransformEngine.componentId);

		tmpTransformation.reset();
		tmpTransformation.rotation.set(newRotation);
		if(!isRelative) {
			final Quaternion2 currentRotation = getRotation();
			currentRotation.conjugate();
			tmpTransformation.rotation.mul(currentRotation);
		}
        transform.recalculate(tmpTransformation);
	}
	
	boolean isARoom() {
		return isARoom;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public void setSelectable(final boolean selectable) {
		isSelectable = selectable;
	}

	public void setAsRoom(boolean isARoom) {
		this.isARoom = isARoom;
	}
	
	/**
	 * Per-frame hook, called by Referencer.updateAllObjects with the camera. By default it does
	 * nothing.
	 */
	public void update(Spatial cameraProvider){
		//Updates what is necessary each frame
		//can be overriden
	}
}
