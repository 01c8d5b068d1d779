/*
 * Empty abstract base type with no members.
 */
package com.jalnerix.health_manager.base;

public abstract class BaseModel {
}
