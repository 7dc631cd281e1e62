/*
 * Holds the generated integer resource ID of the app theme style.
 */
package com.baidu.antispam;

/* 自动生成的代码，请勿修改！！*/
public final class R$style {
	public static final int AppTheme = 0x7f030000;
}
