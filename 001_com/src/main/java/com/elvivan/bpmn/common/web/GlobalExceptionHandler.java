/*
 * Catches any RuntimeException that leaves a controller, logs it with its stack trace, and answers
 * with ResultMap.error.
 */
package com.elvivan.bpmn.common.web;

import com.elvivan.bpmn.common.utils.ResultMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全部控制器：校验或业务拒绝时，以 ResultMap 的形式把异常信息返回给调用方
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(RuntimeException.class)
    public ResultMap handle(RuntimeException e) {
        logger.error(e.getMessage(), e);
        // A null exception message gives msg null. The HTTP status stays the default 200 because
        // none is set here.
        return ResultMap.error(e.getMessage());
    }
}
