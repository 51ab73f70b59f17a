/*
 * Runs OVal constraint checks on an object and turns the violation messages into text through
 * SpringUtil.getMessage. validation stops at the first violation by throwing, while
 * getValidationMessage gathers every violation message into a list. Both create a new Validator on
 * each call and share no state.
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
 * 数据校验
 */
public class ValidationUtil {
    /**
     * @param object 需要校验类的实例
     * 校验javabean
     */
    public static void validation(Object object) throws ValidationException {
        Validator validator = new Validator();
        List<ConstraintViolation> constraintViolationList = validator.validate(object);
        if (CollectionUtils.isNotEmpty(constraintViolationList)) {
            // Only the first violation is reported; any later ones are dropped.
            ConstraintViolation constraintViolation = constraintViolationList.get(0);
            String errorMessage = constraintViolation.getMessage();
            // Empty messages skip the SpringUtil lookup and are used as they are.
            if (StringUtil.isNotEmpty(errorMessage)) {
                errorMessage = SpringUtil.getMessage(errorMessage);
            }
            throw new ValidationException(errorMessage);
        }
    }

    public static List<String> getValidationMessage(Object object) {
        Validator validator = new Validator();
        List<ConstraintViolation> constraintViolationList = validator.validate(object);
        // Stays null when there are no violations, so callers get null rather than an empty list.
        List<String> errorMsgList = null;
        if (CollectionUtils.isNotEmpty(constraintViolationList)) {
            errorMsgList = new ArrayList<String>();
            ConstraintViolation constraintViolation = null;
            String errorMessage = "";
            for (ConstraintViolation vo : constraintViolationList) {
                constraintViolation = vo;
                errorMessage = constraintViolation.getMessage();
                if (StringUtil.isNotEmpty(errorMessage)) {
                    errorMessage = SpringUtil.getMessage(errorMessage);
                }
                errorMsgList.add(errorMessage);
            }
        }
        return errorMsgList;
    }
}
