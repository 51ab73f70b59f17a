package com.eldero.common.dsl;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

/**
 * 条件判断
 * <p>
 * 使用方法：Condition.getInstance()
 * .condition(new ConditionFunction(i, j) {
 * 
 * @Override
 *           protected boolean test(Object... args) {
 *           return (int) args[0] > (int) args[1];
 *           }
 * @Override
 *           protected void execute(Object... args) {
 *           System.out.println((int) args[0]);
 *           }
 *           })
 *           .defaultCondition(new ConditionFunction() {
 * @Override
 *           protected boolean test(Object... args) {
 *           return false;
 *           }
 * @Override
 *           protected void execute(Object... args) {
 * 
 *           }
 *           });
 */
public class Condition {
    private static Log log = LogFactory.getInstance(Condition.class);

    /**
     * Once any condition has executed, later conditions and the default are skipped, so the first
     * match wins.
     */
    private boolean executed = false;
    // 判断第几个条件
    private int index = 0;

    private Condition() {
    }

    public static Condition getInstance() {
        return new Condition();
    }

    public Condition condition(ConditionFunction f) {
        if (!executed) {
            if (f.test()) {
                log.debug("index {0} condition execute", index);
                executed = true;
                f.execute();
            }
        } else {
                log.debug("index {0} condition blocked", index);
        }
        // The index counts every call, including blocked ones, so logged numbers are call
        // positions starting at 0.
        index++;
        return this;
    }

    /**
     * The default never calls test(); it runs whenever no earlier condition executed.
     */
    public Condition defaultCondition(ConditionFunction fc) {
        if (!executed) {
            log.debug("defaultCondition execute");
            executed = true;
            fc.execute();
        } else {
            log.debug("defaultCondition blocked");
        }
        return this;
    }
}
