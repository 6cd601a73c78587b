/*
 * Shared contract giving business classes one release method callers can invoke.
 */
package com.alnedex.se.biz;

/**
 * 可释放资源的业务类
 */
public interface CanReleaseBiz {

	void release();
}
