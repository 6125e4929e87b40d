/*
 * Keeps entities as attribute maps in one global set; ChangeScope adds and removes them, while
 * entity and get read it directly.
 */
package com.jetbrains.rhizomedb

class Attribute<T>

class Entity(val type: Any, val part: Int) {
  internal val values = HashMap<Attribute<*>, Any?>()
}

@Volatile
private var entities = emptySet<Entity>()

/**
 * Scans the current set and returns the first entity whose value for attr equals value, or null.
 */
fun <T> entity(attr: Attribute<T>, value: T) = entities.firstOrNull { it.values[attr] == value }

@Suppress("UNCHECKED_CAST")
operator fun <T> Entity.get(attr: Attribute<T>): T = values[attr] as T

class ChangeScope(private val created: ChangeScope.(Entity) -> Unit) {
  private var part = 0

  fun <T> withDefaultPart(part: Int, block: () -> T): T {
    val outer = this.part
    this.part = part
    return block().also { this.part = outer }
  }

  /**
   * Runs the creation hook before init, then publishes the entity to lookups.
   */
  fun new(type: Any, init: (Entity) -> Unit) = Entity(type, part).also { created(it); init(it); entities += it }

  operator fun <T> Entity.set(attr: Attribute<T>, value: T) { values[attr] = value }

  fun Entity.delete() { entities -= this }
}
