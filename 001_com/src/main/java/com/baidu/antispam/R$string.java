/*
 * Holds the generated integer resource ID of the app name string.
 */
package com.baidu.antispam;

/* 自动生成的代码，请勿修改！！*/
public final class R$string {
	public static final int app_name = 0x7f020000;
}
