/*
 * Runs OVal constraint checks on a bean and passes each violation message through
 * SpringUtil.getMessage. validation stops at the first violation by throwing it, while
 * getValidationMessage gathers every message.
 */
package com.eldero.common.validation;

import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.oval.ConstraintViolation;
import net.sf.oval.Validator;

import org.apache.commons.collections.CollectionUtils;

/**
 * <pre>
 * 功能说明：数据验证工具类，基于{@link net.sf.oval.Validator}实现
 * 注意：每次验证都在方法内部构建一个新的Validator实例
 * </pre>
 */
public class ValidationUtil {

    /**
     * 后台 统一验证
     * 
     * @param bean
     *            待验证JavaBean
     * @throws ValidationException
     */
    public static void validation(Object bean) throws ValidationException {
        Validator validator = new Validator();
        List<ConstraintViolation> violations = validator.validate(bean);
        if (CollectionUtils.isNotEmpty(violations)) {
            // Only the first violation's message is reported. Its text is used as a message key
            // and looked up only when non-empty, so an empty message is thrown as it is.
            String message = violations.get(0).getMessage();
            if (StringUtil.isNotEmpty(message)) {
                message = SpringUtil.getMessage(message);
            }
            throw new ValidationException(message);
        }
    }

    /**
     * 返回所有错误信息
     * 
     * @param bean
     * @return
     */
    public static List<String> getValidationMessage(Object bean) {
        Validator validator = new Validator();
        List<ConstraintViolation> violations = validator.validate(bean);
        // Stays null when the bean has no violations, so callers get null rather than an empty
        // list.
        List<String> mess = null;
        if (CollectionUtils.isNotEmpty(violations)) {
            mess = new ArrayList<>();
            String message = null;
            for (ConstraintViolation violation : violations) {
                message = violation.getMessage();
                if (StringUtil.isNotEmpty(message)) {
                    // Each message is looked up the same way as in validation, and the list keeps
                    // the violations' order.
                    message = SpringUtil.getMessage(message);
                }
                mess.add(message);
            }
        }
        return mess;
    }
}
