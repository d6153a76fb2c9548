/*
 * An AspectJ aspect that declares no advice, so it intercepts nothing.
 */
package com.prinevo.ydd.monitor.aspectj;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CallableStatementMonitorAspectJ {
}
