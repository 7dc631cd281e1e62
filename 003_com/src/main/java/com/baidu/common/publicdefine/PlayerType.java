/*
 * Names exactly two player type constants, in declaration order IJK then YST.
 */
package com.baidu.common.publicdefine;

/**
 * 两种
 */
public enum PlayerType
{
    PlayerType_IJK,
    PlayerType_YST
}
