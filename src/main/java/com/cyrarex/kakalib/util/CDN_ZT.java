/*
 * Named size choices for image links, each value an index into TbCdn.cdsSuffix, which has 26
 * entries, so valid values run from 0 to 25. For example, CDN_ZT_100 is 8, which selects
 * "_100x100".
 */
package com.cyrarex.kakalib.util;

/**
 * 定义淘宝的部分Cdn图片尺寸，取值为TbCdn.cdsSuffix中的下标
 */
public interface CDN_ZT {
	int CDN_ZT_24   = 0;
	int CDN_ZT_30   = 1;
	int CDN_ZT_32   = 2;
	int CDN_ZT_40   = 3;
	int CDN_ZT_60   = 4;
	int CDN_ZT_64   = 5;
	int CDN_ZT_70   = 6;
	int CDN_ZT_80   = 7;
	int CDN_ZT_100  = 8;
	int CDN_ZT_110  = 9;
	int CDN_ZT_120  = 10;
	int CDN_ZT_128  = 11;
	int CDN_ZT_160  = 12;
	int CDN_ZT_170  = 13;
	int CDN_ZT_220  = 14;
	int CDN_ZT_250  = 15;
	int CDN_ZT_300  = 16;
	int CDN_ZT_310  = 17;
	int CDN_ZT_430  = 18;
	int CDN_ZT_670  = 19;
	int CDN_ZT_63   = 20;
	int CDN_ZT_84   = 21;
	int CDN_ZT_86   = 22;
	int CDN_ZT_81x65   = 23;
	int CDN_ZT_110x90  = 24;
	int CDN_ZT_620x10000  = 25;
}
