/*
 * Abstract base for generators that return identifiers of type Id.
 */
package com.eldero.common.basedao;

/**
 * id生成器
 *
 */
public abstract class BaseIdGenerator<Id> {
    public abstract Id generate();
}
