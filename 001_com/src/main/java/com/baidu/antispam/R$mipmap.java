/*
 * Holds the generated integer resource ID of the launcher mipmap.
 */
package com.baidu.antispam;

/* 自动生成的代码，请勿修改！！*/
public final class R$mipmap {
	public static final int antispam_launcher = 0x7f010000;
}
