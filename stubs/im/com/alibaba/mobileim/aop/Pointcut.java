/*
 * Stand-in for the IM kit (not served by any registry): the join point an advice class is bound at;
 * the kit hands it to the advice's constructor.
 */
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
