package com.eldero.common.basedao;

import com.eldero.common.util.DateUtil;

import org.apache.commons.lang.math.RandomUtils;

/**
 * 默认主键生成器
 */
public class DefaultIdGenerator extends BaseIdGenerator<String> {
    @Override
    public String generate() {
        // The capacity of 8 is only an initial size and grows as needed. The result is the date
        // text followed by a random non-negative long with no padding, e.g. date + "7" or
        // date + "4655676665797893737".
        StringBuilder stringBuilder = new StringBuilder(8);
        stringBuilder.append(DateUtil.getCurrDate("yyyy-MM-dd"));
        stringBuilder.append(RandomUtils.nextLong());
        return stringBuilder.toString();
    }
}
