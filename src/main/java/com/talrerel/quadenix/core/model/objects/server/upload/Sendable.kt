package com.talrerel.quadenix.core.model.objects.server.upload

/** A part of a quote sent to a server, under its attribute name. */
interface Sendable {
    fun attributeName(): String
}

/** A part sent as one object. */
interface SendableObject : Sendable {
    fun toSimpleMap(): MutableMap<String, Any>
}

/** A part sent as a list of objects; lists under one name are merged. */
interface SendableList : Sendable {
    fun toSimpleMaps(): MutableList<MutableMap<String, Any>>
}
