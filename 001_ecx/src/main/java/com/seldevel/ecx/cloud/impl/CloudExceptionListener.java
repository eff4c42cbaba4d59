package com.seldevel.ecx.cloud.impl;

import com.seldevel.ecx.cloud.types.CloudException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CloudExceptionListener {

    /**
     * Matches methods of types declared directly in package com.seldevel.ecx.cloud, not in its
     * subpackages. Whatever they throw is rethrown as an unchecked CloudException wrapping the
     * original, so callers only ever see CloudException.
     */
    @AfterThrowing(pointcut = "execution(* com.seldevel.ecx.cloud.*.*(..))", throwing = "e")
    public void cloudExceptionThrowing(JoinPoint joinPoint, Throwable e) {
        throw new CloudException(e.getMessage(), e);
    }
}
