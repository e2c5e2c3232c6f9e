/*
 * Empty subclass that takes all its behaviour from the ShareSDK Alipay handler activity.
 */
package com.ralvano.customer.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
	
}
