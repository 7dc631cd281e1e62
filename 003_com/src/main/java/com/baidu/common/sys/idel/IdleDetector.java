package com.baidu.common.sys.idel;

/**
 * 此类的实现应该为阻塞型的
 * 测量CPU非常空闲后调用callback函数。
 */
interface IdleDetector extends Runnable{
}
