/*
 * Wraps a test and an action over arguments fixed at construction; the package-private no-argument
 * forms pass those stored arguments along.
 */
package com.eldero.common.dsl;

public abstract class ConditionFunction {
    private Object[] args;

    public ConditionFunction() {
    }

    public ConditionFunction(Object... args) {
        this.args = args;
    }

    protected abstract boolean test(Object... args);

    protected abstract void execute(Object... args);

    void execute() {
        execute(args);
    }

    boolean test() {
        return test(args);
    }
}
